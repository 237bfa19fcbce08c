/*
 * Adapts a snackbar dismiss callback so that it reacts to swipes only.
 */
package app.ui.helpers

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

/** Runs the callback when the user swipes the snackbar away. */
class SnackbarCallback(private val onSwiped: () -> Unit) : BaseTransientBottomBar.BaseCallback<Snackbar>() {
    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
        // Dismissals by timeout, action, manual call or a following snackbar do not run the
        // callback.
        if (event == DISMISS_EVENT_SWIPE) {
            onSwiped()
        }
    }
}
