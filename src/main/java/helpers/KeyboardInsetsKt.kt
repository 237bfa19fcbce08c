/*
 * Helpers that set only a view's bottom padding, either from the keyboard insets or from a fixed
 * value.
 */
package helpers

import android.view.View
import androidx.core.view.updatePadding
import app.ui.helpers.getImeHeight

/** Keeps the view's bottom padding equal to the height of the open keyboard (0 while it is closed). */
fun View.applyKeyboardInsets() {
    setOnApplyWindowInsetsListener { view, insets ->
        updatePadding(bottom = getImeHeight(insets))
        // Hands the insets on, so the view's own inset handling still runs.
        view.onApplyWindowInsets(insets)
    }
}

/** Sets the bottom padding to the given inset in pixels, keeping the other sides. */
fun View.setInsetPadding(bottom: Int) {
    updatePadding(bottom = bottom)
}
