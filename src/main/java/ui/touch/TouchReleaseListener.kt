/*
 * Ends a held press on release: on lift or cancel the listener runs the callback, clears the
 * pressed look and consumes the event, while down and move events return false and reach the view.
 */
package ui.touch

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Runs [onRelease] when the finger is lifted or the touch is cancelled, and takes that release:
 * the view's own click does not follow it (the held press's release is handled by [onRelease]
 * alone). Other touches go on to the view.
 */
class TouchReleaseListener(private val onRelease: () -> Unit) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            onRelease()
            view.isPressed = false
            return true
        }
        return false
    }
}
