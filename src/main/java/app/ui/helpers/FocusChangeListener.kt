/*
 * Adapts focus changes to a lambda that receives only the new focus state.
 */
package app.ui.helpers

import android.view.View

class FocusChangeListener(
    private val callback: (Boolean) -> Unit
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        callback(hasFocus)
    }
}
