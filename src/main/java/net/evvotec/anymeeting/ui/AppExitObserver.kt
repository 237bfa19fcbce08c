/*
 * Kills the whole process as soon as the observed flag becomes true.
 */
package net.evvotec.anymeeting.ui

import androidx.lifecycle.Observer
import kotlin.system.exitProcess

object AppExitObserver : Observer<Boolean> {
    override fun onChanged(exit: Boolean) {
        if (exit) {
            exitProcess(0)
        }
    }
}
