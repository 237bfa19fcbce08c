/*
 * Fills an analytics bundle with key "method" set to "server".
 */
package net.evvotec.anymeeting.ui.features.settings

import android.os.Bundle

internal object ServerMethodLogger : (Bundle) -> Unit {
    override operator fun invoke(bundle: Bundle) {
        bundle.putString("method", "server")
    }
}
