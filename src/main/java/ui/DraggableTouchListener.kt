/*
 * Drags a view with the finger while keeping it inside its parent's measured area, or inside the
 * display when the parent is not a ViewGroup. A gesture starts by computing bounds, pulling the
 * view back inside them and recording the offset between the view position and the raw touch
 * point. Later moves add that offset to the raw coordinates, clamp the result and hand it to the
 * subclass through moveView. On release, a short or motionless touch is treated as a tap and
 * forwarded to the child under the finger.
 */
package ui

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

import math.clamp

import geometry.distance

abstract class DraggableTouchListener: View.OnTouchListener {

    /**
     * View position minus raw touch point, so adding it to later raw coordinates keeps the grabbed
     * spot under the finger.
     */
    private val offset = PointF(0f, 0f)
    private val bounds = RectF()
    /**
     * Starts true, so even a gesture whose ACTION_DOWN was missed is initialised by its first
     * event.
     */
    private var idle = true
    private var hasMoved = true
    private val downPoint = PointF()
    /**
     * Only blocks dragging; taps are still forwarded.
     */
    private var enabled = true
    abstract fun moveView(view: View, x: Float, y: Float)

    /**
     * Walks the tree depth first and calls l only on leaf views, stopping at the first true; a
     * ViewGroup without children yields false.
     */
    private fun dispatchToViews(view: View, l: (View) -> Boolean): Boolean {
        if (view is ViewGroup) {
            return view.children.any { dispatchToViews(it, l) }
        }
        return l(view)

    }


    /**
     * Windowed views with WindowManager.LayoutParams are positioned by params.x and params.y
     * instead of view.x and view.y.
     */
    private fun getViewPosition(view: View): Point {
        if (view.parent !is ViewGroup) {
            val params = view.layoutParams as? WindowManager.LayoutParams
            return Point(params?.x ?: view.x.toInt(), params?.y ?: view.y.toInt())
        } else {
            return Point(view.x.toInt(), view.y.toInt())
        }
    }

    /**
     * The lambda returns false so every leaf is visited and made non-clickable, leaving this
     * listener to receive the touches.
     */
    fun attachTo(view: View) {
        view.setOnTouchListener(this)
        dispatchToViews(view){
            it.isClickable = false
            false
        }
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if (view == null || event == null)
            return false
        if (idle || event.actionMasked == MotionEvent.ACTION_DOWN) {
            idle = false
            hasMoved = false
            downPoint.x = event.x
            downPoint.y = event.y
            val parent = view.parent
            if (parent is ViewGroup) {
                // Example: parent 1080 px wide and view 200 px wide gives an x range of 0 to 880.
                bounds.set(
                        0f,
                        0f,
                        (parent.measuredWidth - view.measuredWidth).toFloat(),
                        (parent.measuredHeight - view.measuredHeight).toFloat()
                )

            } else {
                val metrics = Resources.getSystem().displayMetrics
                bounds.set(
                        0f,
                        0f,
                        (metrics.widthPixels - view.measuredWidth).toFloat(),
                        (metrics.heightPixels - view.measuredHeight).toFloat()
                )
            }
            val point = getViewPosition(view)
            // A view already outside the bounds is snapped in first, which is why its position is
            // read again before the offset is taken.
            if (!bounds.contains(point.x.toFloat(), point.y.toFloat())) {
                moveView(
                    view,
                    (point.x.toFloat()).clamp(bounds.left, bounds.right),
                    (point.y.toFloat()).clamp(bounds.top, bounds.bottom)
                )
            }

            val viewPosition = getViewPosition(view)
            offset.x = viewPosition.x - event.rawX
            offset.y = viewPosition.y - event.rawY
            // When the view is at least as large as the area, the touch is not consumed here.
            return bounds.width() > 0 && bounds.height() > 0
        } else if (event.actionMasked == MotionEvent.ACTION_MOVE) {
            //don't start dragging until the user has dragged.
            if (enabled && (hasMoved || downPoint.distance(event.x, event.y) > DRAG_SLOP)) {
                hasMoved = true
                moveView(
                        view,
                        (event.rawX + offset.x).clamp(bounds.left, bounds.right),
                        (event.rawY + offset.y).clamp(bounds.top, bounds.bottom)
                )
            }
        } else if (event.actionMasked == MotionEvent.ACTION_UP) {
            // Counts as a tap if the finger never passed the slop, or if the whole touch lasted no
            // longer than the tap timeout.
            if (!hasMoved || event.eventTime - event.downTime <= TAP_TIMEOUT) {
                val x = event.x
                val y = event.y
                val location = IntArray(2)
                view.getLocationOnScreen(location)
                val screenX = x + location[0]
                val screenY = y + location[1]
                // Edges are excluded by the strict comparisons; the first matching leaf in child
                // order is clicked, otherwise the root itself is.
                if (!dispatchToViews(view) { child ->
                            if (child.visibility == View.VISIBLE && child.hasOnClickListeners()) {
                                child.getLocationOnScreen(location)
                                if (screenX > location[0] && screenX < location[0] + child.measuredWidth &&
                                        screenY > location[1] && screenY < location[1] + child.measuredHeight) {
                                    child.performClick()
                                    return@dispatchToViews true
                                }
                            }
                            false
                        }) {
                    view.performClick()
                }
            } else {
                val point = getViewPosition(view)
                bounds.centerX()
                bounds.centerY()
                point.x.toFloat()
                point.y.toFloat()
            }
            // Every release ends the gesture, so the next event starts a new one.
            idle = true
        } else {
            return false
        }
        return true
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    companion object {
        /**
         * Two density-independent pixels in device pixels, taken once from the system display;
         * density 3 gives 6 px.
         */
        private val DRAG_SLOP = Resources.getSystem().displayMetrics.density * 2
        private val TAP_TIMEOUT = ViewConfiguration.getTapTimeout()
    }

}
