/*
 * Reverses keyboard padding on a fragment's view, and does nothing while the view is null, as it
 * is before onCreateView or after onDestroyView.
 */
package keyboard

import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment

/**
 * Stops the fragment's view from following the keyboard (undoes helpers.applyKeyboardInsets): its
 * insets listener is removed and the bottom padding the keyboard gave it is dropped.
 */
fun Fragment.clearKeyboardInsets() {
    view?.apply {
        setOnApplyWindowInsetsListener(null)
        updatePadding(bottom = 0)
    }
}
