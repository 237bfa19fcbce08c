package ui.touch

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Runs [onRelease] when the finger is lifted or the touch is cancelled. The touch is never
 * consumed, so the view still gets its own handling.
 */
class TouchReleaseListener(private val onRelease: () -> Unit) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            onRelease()
        }
        return false
    }
}
