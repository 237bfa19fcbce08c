/*
 * Puts "legacy" under the "method" key of the given Bundle.
 */
package net.evvotec.anymeeting.ui.features.login

import android.os.Bundle

object LegacyLoginEventLambda : (Bundle) -> Unit {
    override fun invoke(p: Bundle):Unit {
        p.putString("method", "legacy")
    }
}
