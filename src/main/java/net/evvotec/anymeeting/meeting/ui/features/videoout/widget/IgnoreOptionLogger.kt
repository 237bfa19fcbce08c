/*
 * A function object that marks a Bundle with option set to "ignore".
 */
package net.evvotec.anymeeting.meeting.ui.features.videoout.widget

import android.os.Bundle

internal object IgnoreOptionLogger : (Bundle) -> Unit {
    override fun invoke(it: Bundle) {
        it.putString("option", "ignore")
    }
}
