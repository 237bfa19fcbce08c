/*
 * RecyclerView that reports every touch as unhandled, so touches fall through to its parent. Its
 * nested grid layout manager refuses scrolling in both directions, so the list stays put.
 */
package net.evvotec.anymeeting.calendar.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class RecyclerViewNotFocusable @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false means this view never handles a touch, so items cannot be scrolled by
        // dragging.
        return false
    }

    /**
     * Grid layout that is never reversed and scrolls on neither axis.
     */
    class LayoutManagerNoScroll(context: Context, spanCount: Int, orientation: Int) :
        GridLayoutManager(context, spanCount, orientation, false) {

        override fun canScrollVertically(): Boolean {
            return false
        }

        override fun canScrollHorizontally(): Boolean {
            return false
        }
    }
}
