/*
 * Passes the bottom system window inset to callback on each dispatch and returns the insets
 * unchanged, without consuming them.
 */
package app.ui.helpers

import android.view.View
import android.view.WindowInsets

class WindowInsetsAdapter(val callback: (Int) -> Unit) :
    View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(
        v: View,
        insets: WindowInsets
    ): WindowInsets {
        callback(insets.systemWindowInsetBottom)
        return insets
    }
}
