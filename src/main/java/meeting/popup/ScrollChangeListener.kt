/*
 * Wraps a callback as a scroll listener that ignores the scroll offsets and instead asks the view
 * whether it can scroll further in either direction.
 */
package meeting.popup

import android.view.View

/**
 * Reports, on every scroll of a horizontal list, whether more content lies before and after the
 * visible part, so edge shadows can follow it.
 */
class ScrollChangeListener(private val onScrolled: (ScrollState) -> Unit) : View.OnScrollChangeListener {

    class ScrollState(private val view: View) {
        /**
         * A negative direction asks about scrolling left and a positive one about scrolling right;
         * each call queries the view at that moment.
         */
        fun showStartShadow(): Boolean = view.canScrollHorizontally(-1)
        fun showEndShadow(): Boolean = view.canScrollHorizontally(1)
    }

    override fun onScrollChange(view: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        onScrolled(ScrollState(view))
    }
}
