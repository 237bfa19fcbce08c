/*
 * Calls onTouched for every touch event and returns false, so the view still handles the event.
 */
package app.ui.helpers

import android.view.MotionEvent
import android.view.View

class TouchListener(
    private val callback: ViewTouchCallback
) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        callback.onTouched()
        return false
    }
}
