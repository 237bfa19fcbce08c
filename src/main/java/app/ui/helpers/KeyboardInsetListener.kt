/*
 * On each inset dispatch, reports the height returned by getImeHeight, then lets the view apply
 * the insets itself and returns its result.
 */
package app.ui.helpers

import android.view.View
import android.view.WindowInsets

class KeyboardInsetListener(
    private val callback: (Int) -> Unit
) : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(
        v: View,
        insets: WindowInsets
    ): WindowInsets {
        callback(getImeHeight(insets))
        val result = v.onApplyWindowInsets(insets)
        return result
    }
}
