/*
 * One Observer class serves both of the dialog's live data streams, and type picks the owner
 * method that gets each value.
 */
package app.e2ee.host

import androidx.lifecycle.Observer

/**
 * Routes the enable dialog's live data to it: type 0 the error colour of the key hint, any other
 * type the dialog step.
 */
class DialogEventObserver(private val owner: EnableEndToEndHostDialog, private val type: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (type) {
            // A null or differently typed value makes the cast throw.
            0 -> owner.applyErrorTextColor(value as Boolean)
            else -> owner.applyState(value as E2eeHostState)
        }
    }
}
