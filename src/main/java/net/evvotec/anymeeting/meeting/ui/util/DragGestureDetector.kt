/*
 * Turns touches on a view into drags and taps. The first event of a gesture records the start
 * point, the allowed area and the finger-to-view offset. Moves then pass clamped positions to the
 * subclass's moveView, and lifting the finger either ends a drag or dispatches a click. The
 * private fields carry this state between the events of one gesture.
 */
package net.evvotec.anymeeting.meeting.ui.util

import android.content.res.Resources
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager

import androidx.core.view.children

import geometry.distance

import math.clamp

abstract class DragGestureDetector : View.OnTouchListener {

    companion object {
        @Deprecated("")
        private val dragSlop = 2 * Resources.getSystem().displayMetrics.density
        @Deprecated("")
        private val tapTimeout = ViewConfiguration.getTapTimeout()
    }

    private val touchOffset = PointF(0f, 0f)
    private val dragBounds = RectF()
    /**
     * Starts true so the first event seen opens a gesture even without ACTION_DOWN.
     */
    private var touchEnded = true
    private var moved = true
    private val downPoint = PointF()
    private var dragEnabled = true

    /**
     * Tests only leaf views, never a ViewGroup itself, and stops at the first match; an empty
     * group yields false.
     */
    private fun anyChildMatches(view: View, predicate: (View) -> Boolean): Boolean {
        return if (view !is ViewGroup) {
            predicate(view)
        } else {
            view.children.any { anyChildMatches(it, predicate) }
        }
    }

    private fun getViewPosition(view: View): Point {
        val position: Point
        // Without a ViewGroup parent the view is taken as a window root positioned by its
        // WindowManager params, falling back to its own x and y.
        if (view.parent !is ViewGroup) {
            val params = view.layoutParams as? WindowManager.LayoutParams
            position = Point(params?.x ?: view.x.toInt(), params?.y ?: view.y.toInt())
        } else {
            position = Point(view.x.toInt(), view.y.toInt())
        }
        return position
    }

    fun attachTo(view: View) {
        view.setOnTouchListener(this).apply {
            // Returning false visits every leaf, so all of them become non-clickable and taps are
            // routed by this listener instead.
            anyChildMatches(view) {
                it.isClickable = false
                false
            }
        }
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if (view == null || event == null) {
            return false
        }
        if (touchEnded || event.actionMasked == MotionEvent.ACTION_DOWN) {
            touchEnded = false
            moved = false
            downPoint.x = event.x
            downPoint.y = event.y
            val parent = view.parent
            if (parent is ViewGroup) {
                // This is the range for the view's top-left corner: a 1080 px parent and a 200 px
                // view allow x from 0 to 880.
                dragBounds.set(
                    0f,
                    0f,
                    (parent.measuredWidth - view.measuredWidth).toFloat(),
                    (parent.measuredHeight - view.measuredHeight).toFloat()
                )
            } else {
                val metrics = Resources.getSystem().displayMetrics
                dragBounds.set(
                    0f,
                    0f,
                    (metrics.widthPixels - view.measuredWidth).toFloat(),
                    (metrics.heightPixels - view.measuredHeight).toFloat()
                )
            }
            getViewPosition(view).let { viewPosition ->
                if (!dragBounds.contains(viewPosition.x.toFloat(), viewPosition.y.toFloat())) {
                    moveView(
                        view,
                        viewPosition.x.toFloat().clamp(dragBounds.left, dragBounds.right),
                        viewPosition.y.toFloat().clamp(dragBounds.top, dragBounds.bottom)
                    )
                }
            }
            getViewPosition(view).let {
                touchOffset.x = it.x - event.rawX
                touchOffset.y = it.y - event.rawY
            }
            // A view as large as its parent on either axis leaves no room to drag, so the event is
            // not consumed.
            return dragBounds.width() > 0 && dragBounds.height() > 0
        } else {
            when (event.actionMasked) {
                MotionEvent.ACTION_MOVE -> {
                    // Once the slop is first exceeded, the drag continues without rechecking. A
                    // view at 100 touched at raw 150 gives an offset of -50, so raw 400 places it
                    // at 350 before clamping.
                    if (dragEnabled && (moved || downPoint.distance(event.x, event.y) > dragSlop)) {
                        moved = true
                        moveView(
                            view,
                            (event.rawX + touchOffset.x).clamp(dragBounds.left, dragBounds.right),
                            (event.rawY + touchOffset.y).clamp(dragBounds.top, dragBounds.bottom)
                        )
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // A quick drag, or no drag at all, is handled as a tap.
                    if (moved && event.eventTime - event.downTime > tapTimeout) {
                        // After a drag the position and the bounds centre are read, but the view stays where it was dropped
                        getViewPosition(view)
                        dragBounds.centerX()
                        dragBounds.centerY()
                    } else {
                        val location = IntArray(2).apply { view.getLocationOnScreen(this) }
                        val touchX = event.x + location[0]
                        val touchY = event.y + location[1]
                        if (!anyChildMatches(view) {
                                if (it.visibility == View.VISIBLE && it.hasOnClickListeners()) {
                                    it.getLocationOnScreen(location)
                                    // Strict bounds exclude edges. The first visible child with a
                                    // click listener under the touch gets the click; otherwise the
                                    // container does.
                                    if (touchX > location[0] && touchX < location[0] + it.measuredWidth &&
                                        touchY > location[1] && touchY < location[1] + it.measuredHeight
                                    ) {
                                        it.performClick()
                                        return@anyChildMatches true
                                    }
                                }

                                return@anyChildMatches false
                            }) {
                            view.performClick()
                        }
                    }
                    // Only ACTION_UP ends the gesture. Cancel and other actions return false and
                    // leave it open until the next ACTION_DOWN.
                    touchEnded = true
                }
                else -> {
                    return false
                }
            }
            return true
        }
    }

    /**
     * Positions arrive already clamped to dragBounds, in the space that getViewPosition reads.
     */
    abstract fun moveView(view: View, x: Float, y: Float)

    /**
     * While disabled, moved stays false, so lifting the finger counts as a tap.
     */
    fun setDragEnabled(enabled: Boolean) {
        dragEnabled = enabled
    }
}
