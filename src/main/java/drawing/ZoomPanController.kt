/*
 * Applies pinch zoom, panning, fling and double-tap zoom to a target view and a drawing view
 * together, by keeping one Matrix and copying its scale and translation onto both views. A touch
 * listener on the container first offers each event, mapped into content coordinates, to the
 * drawing view, and feeds the scale and gesture detectors only when the drawing view does not
 * handle it. Gesture callbacks and two frame-posted animations change the matrix, clamp or center
 * it, and then apply it. Each apply also re-evaluates the paging lock reported to the listener.
 * setPagingListener installs the touch listener and must be called before any gesture works.
 */
package drawing

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.OverScroller
import kotlin.math.min
import net.evvotec.anymeeting.calendar.ui.fragment.schedule.ScheduleLayoutChangeListener
import net.evvotec.anymeeting.meeting.ui.features.screensharein.view.DrawingView
import heap.android.tracking.Numbers
import video.render.PagingLockListener

/**
 * This class manages zoom and panning for view hierarchies that contain target view and drawing
 * view
 */
class ZoomPanController(
    private val containerView: View,
    private val targetView: View,
    private val drawingView: DrawingView
) {
    /**
     * MODE_IDLE is only the initial value; no call ever sets it again, and setPagingListener moves
     * to MODE_GESTURE_IDLE.
     */
    companion object {
        private const val MODE_IDLE = 0
        private const val MODE_GESTURE_IDLE = 1
        private const val MODE_PANNING = 2
        private const val MODE_SCALING = 3
        private const val MODE_FLINGING = 4
        private const val MODE_SCALE_ANIMATION = 5

        /**
         * scaleBy keeps scale within these bounds; a double tap zooms to 0.8 of MAX_SCALE, which
         * is 4x.
         */
        private const val MIN_SCALE = 1f
        private const val MAX_SCALE = 5f
    }

    private val gestureDetector: GestureDetector
    private val scaleDetector: ScaleGestureDetector
    /**
     * Single transform shared by both child views; scale is kept beside it as the current zoom
     * factor, so that scaled sizes can be computed without reading the matrix.
     */
    private val matrix: Matrix = Matrix()
    /**
     * Scratch rectangle reused by updatePagingLock on every apply.
     */
    private val contentBounds = RectF()
    private var animation: Animation? = null
    private var mode = MODE_IDLE
    private var scale = MIN_SCALE
    private var pagingLocked = false
    private val childViews: List<View>
    /**
     * Scratch array shared by every method that reads or writes the matrix, so its contents are
     * valid only right after the latest getValues.
     */
    private val matrixValues = FloatArray(9)
    private var pagingListener: PagingLockListener? = null
    private val touchListener = TouchListener()

    init {
        scaleDetector = ScaleGestureDetector(containerView.context, ScaleListener())
        gestureDetector = GestureDetector(containerView.context, GestureListener())
        childViews = listOf(targetView, drawingView)
    }

    /**
     * Apply matrix to the view transformations
     */
    private fun applyMatrix(matrix: Matrix) {
        // Pivots are set to zero so that the view's scale and translation properties act from the
        // top-left corner, as the matrix does; only scale and translation are copied, and skew is
        // ignored.
        this.matrix.set(matrix)
        childViews.forEach {
            matrix.getValues(matrixValues)
            it.pivotX = 0f
            it.pivotY = 0f
            it.scaleX = matrixValues[Matrix.MSCALE_X]
            it.scaleY = matrixValues[Matrix.MSCALE_Y]
            it.translationX = matrixValues[Matrix.MTRANS_X]
            it.translationY = matrixValues[Matrix.MTRANS_Y]
        }
        updatePagingLock()
    }

    private val viewWidth get() = containerView.measuredWidth
    private val viewHeight get() = containerView.measuredHeight
    /**
     * For example, a container measured 1000 px wide at scale 2 gives a scaledWidth of 2000.
     */
    private val scaledWidth get() = viewWidth * scale
    private val scaledHeight get() = viewHeight * scale
    /**
     * Added to container-relative event coordinates to express them relative to the target view's
     * position.
     */
    private val offsetX: Int get() = containerView.left - targetView.left
    private val offsetY: Int get() = containerView.top - targetView.top

    /**
     * Does nothing at scale 1; otherwise it re-clamps, re-centers and pushes the current matrix to
     * the views again.
     */
    fun reapplyZoom() {
        if (scale > MIN_SCALE) {
            centerContent()
            applyMatrix(matrix)
        }
    }

    private fun updatePagingLock() {
        // Two or more fingers report both edges as locked. When zoomed in, the container rectangle
        // is mapped through the matrix, and each edge counts as locked while the content extends
        // past that side of the container.
        val isMultitouch = touchListener.getPointerCount() > 1
        val leftLine: Boolean
        val rightLine: Boolean
        when {
            isMultitouch -> {
                leftLine = true
                rightLine = true
            }
            scale > 1f -> {
                contentBounds.set(
                    containerView.left.toFloat(),
                    containerView.top.toFloat(),
                    containerView.right.toFloat(),
                    containerView.bottom.toFloat()
                )
                matrix.mapRect(contentBounds)
                leftLine = contentBounds.left.toInt() < containerView.left
                rightLine = contentBounds.right.toInt() > containerView.right
            }
            else -> {
                leftLine = false
                rightLine = false
            }
        }
        // check if we need to update lock
        if (pagingLocked != rightLine || leftLine) {
            pagingLocked = rightLine
            pagingListener?.onPagingLockChanged(leftLine, pagingLocked)
        }
    }

    /**
     * Clamps first, then centers any axis on which the content is smaller than the view; for
     * example, a view 1000 wide with scaled width 800 gets translation 100.
     */
    private fun centerContent() {
        clampTranslation()
        matrix.getValues(matrixValues)
        if (scaledWidth < viewWidth) {
            matrixValues[Matrix.MTRANS_X] = (viewWidth - scaledWidth) / 2
        }
        if (scaledHeight < viewHeight) {
            matrixValues[Matrix.MTRANS_Y] = (viewHeight - scaledHeight) / 2
        }
        matrix.setValues(matrixValues)
    }

    private fun clampTranslation() {
        matrix.getValues(matrixValues)
        val translateX = matrixValues[Matrix.MTRANS_X]
        val translateY = matrixValues[Matrix.MTRANS_Y]
        // Each axis is handled independently, and the matrix is touched only when a shift is
        // needed.
        val dx = computeClampDelta(translateX, viewWidth.toFloat(), scaledWidth)
        val dy = computeClampDelta(translateY, viewHeight.toFloat(), scaledHeight)
        if (dx != 0f || dy != 0f) {
            matrix.postTranslate(dx, dy)
        }
    }

    /**
     * Calculate delta translation to fit scaled content in view area
     */
    private fun computeClampDelta(
        translation: Float,
        viewSize: Float,
        scaledSize: Float
    ): Float {
        // considering different elements sizes if scaled < visible area
        val maxTranslation: Float
        val minTranslation: Float
        // Content larger than the view may be translated in [viewSize - scaledSize, 0]; smaller
        // content may be translated in [0, viewSize - scaledSize].
        if (scaledSize <= viewSize) {
            maxTranslation = viewSize - scaledSize
            minTranslation = 0f
        } else {
            maxTranslation = 0f
            minTranslation = viewSize - scaledSize
        }
        // Returns the shift that brings the translation back to the nearest bound; for example,
        // view 1000, scaled 2000 and translation -1200 give a minimum of -1000 and a delta of 200.
        return when {
            translation < minTranslation -> -translation + minTranslation
            translation > maxTranslation -> -translation + maxTranslation
            else -> 0f
        }
    }

    private fun startAnimation(animation: Animation) {
        // Cancels any running animation, so at most one animation drives the matrix at a time.
        this.animation?.cancel()
        this.animation = animation
        targetView.postOnAnimation(animation)
    }

    private fun setMode(mode: Int) {
        // The paging lock is re-evaluated before the new mode is stored, and only on an actual
        // change.
        if (this.mode != mode) {
            updatePagingLock()
            this.mode = mode
        }
    }

    /**
     * We need to transform view coordinates into "content" coordinates:
     * positive 0 offset, where real target sized considering its scale
     */
    private fun toContentCoords(x: Float, y: Float): PointF {
        matrix.getValues(matrixValues)
        val tx = matrixValues[Matrix.MTRANS_X]
        val ty = matrixValues[Matrix.MTRANS_Y]
        // Removes the translation, then divides by the scale, since viewWidth / scaledWidth is 1 /
        // scale; for example, at scale 2 with tx -500, x 300 maps to 400.
        val resultX = (x - tx) * viewWidth / scaledWidth
        val resultY = (y - ty) * viewHeight / scaledHeight
        return PointF(resultX, resultY)
    }

    private fun toViewCoords(point: PointF): PointF {
        matrix.getValues(matrixValues)
        // Inverse of toContentCoords: scales the content point and adds the translation back.
        val x = point.x / viewWidth * scaledWidth + matrixValues[Matrix.MTRANS_X]
        val y = point.y / viewHeight * scaledHeight + matrixValues[Matrix.MTRANS_Y]
        return PointF(x, y)
    }

    /**
     * Zoom by a factor around the given point, keeping the scale within its bounds
     */
    private fun scaleBy(nextScale: Double, px: Float, py: Float) {
        // Clamps the resulting scale to [MIN_SCALE, MAX_SCALE] and reduces the applied factor to
        // match; for example, scale 4 with factor 1.5 targets 6, so scale becomes 5 and the matrix
        // is scaled by 1.25.
        val currentScale = scale
        val targetScale = nextScale.toFloat() * currentScale
        scale = targetScale
        var nextScaleT = nextScale
        if (targetScale > MAX_SCALE) {
            scale = MAX_SCALE
            nextScaleT = MAX_SCALE.toDouble() / currentScale
        } else if (targetScale < MIN_SCALE) {
            scale = MIN_SCALE
            nextScaleT = MIN_SCALE.toDouble() / currentScale
        }
        matrix.postScale(nextScaleT.toFloat(), nextScaleT.toFloat(), px, py)
        centerContent()
    }

    fun reset() {
        scale = 1f
        // setTranslate replaces the whole matrix, so the result is the identity matrix.
        matrix.setScale(MIN_SCALE, MIN_SCALE, 0f, 0f)
        matrix.setTranslate(0f, 0f)
        applyMatrix(matrix)
    }

    fun saveState(outState: Bundle) {
        matrix.getValues(matrixValues)
        // Stores all nine matrix values; restoreState reads them back under the same key.
        outState.putFloatArray("matrix", matrixValues)
    }

    fun restoreState(inState: Bundle?) {
        if (inState != null) {
            val floatArray = inState.getFloatArray("matrix")
            if (floatArray != null) {
                matrix.setValues(floatArray)
                // The X scale entry becomes the zoom factor; a null bundle or a missing key leaves
                // the state unchanged.
                scale = floatArray[Matrix.MSCALE_X]
                applyMatrix(matrix)
            }
        }
    }

    fun setPagingListener(listener: PagingLockListener) {
        pagingListener = listener
        // Switches to gesture idle, re-evaluating the paging lock on the way, then installs the
        // container touch listener and a layout change listener on each child view.
        if (mode != MODE_GESTURE_IDLE) {
            updatePagingLock()
            mode = MODE_GESTURE_IDLE
        }
        containerView.setOnTouchListener(touchListener)
        childViews.forEach {
            it.addOnLayoutChangeListener(
                ScheduleLayoutChangeListener(this, 1)
            )
        }
    }

    /**
     * Animate zoom level and position to make sure it is centered in its area
     */
    private inner class ZoomAnimation(target: Float, cx: Float, cy: Float) : Animation {
        private val interpolator = AccelerateDecelerateInterpolator()

        /**
         * This block runs before the property initializers below. The animation mode makes the
         * touch listener skip its panning branch and makes double taps return false until the
         * animation ends or is cancelled.
         */
        init {
            setMode(MODE_SCALE_ANIMATION)
        }

        private val startTime = System.currentTimeMillis()
        private var startScale = scale
        private var targetScale = target
        /**
         * The focus point in content coordinates and its current view position; each frame moves
         * it from startContent toward endFocus.
         */
        private val startFocus = toContentCoords(cx, cy)
        private val startContent = toViewCoords(startFocus)
        /**
         * The container's center, shifted by the offset into the target view's frame.
         */
        private val endFocus = PointF(
            viewWidth / 2f + offsetX,
            viewHeight / 2f + offsetY
        )
        private var cancelled = false

        override fun cancel() {
            if (!cancelled) {
                setMode(MODE_GESTURE_IDLE)
                cancelled = true
            }
        }

        override fun run() {
            if (cancelled) return
            // Progress is normalized over 500 ms, capped at 1 and eased; at 250 ms, for example, t
            // is 0.5, and the eased value is also 0.5.
            val time = (System.currentTimeMillis() - startTime) / 500f
            val v = interpolator.getInterpolation(min(time, 1f))
            // The interpolated absolute scale is divided by the current scale to get the
            // incremental factor that scaleBy expects.
            val currentScale = v.toDouble() * (targetScale - startScale) + startScale
            scaleBy(currentScale / scale, startFocus.x, startFocus.y)

            // center content
            val endX = Numbers.lerp(endFocus.x, startContent.x, v, startContent.x)
            val endY = Numbers.lerp(endFocus.y, startContent.y, v, startContent.y)

            // After scaling, translates the matrix so that the focus point lands at the
            // interpolated position, then centers and clamps.
            val newZoomContent = toViewCoords(startFocus)
            val dx = endX - newZoomContent.x
            val dy = endY - newZoomContent.y
            matrix.postTranslate(dx, dy)
            centerContent()
            applyMatrix(matrix)
            // Reposts itself every frame until the eased value reaches 1, then returns to gesture
            // idle.
            if (v < 1f) {
                targetView.postOnAnimation(this)
            } else {
                setMode(MODE_GESTURE_IDLE)
            }
        }
    }

    /**
     * Animation to handle zoomed content fling
     */
    private inner class FlingAnimation(context: Context, vx: Int, vy: Int) : Animation {
        private val scroller = OverScroller(context)
        private var lastX: Int
        private var lastY: Int

        init {
            setMode(MODE_FLINGING)
            matrix.getValues(matrixValues)
            val startX = matrixValues[Matrix.MTRANS_X].toInt()
            val startY = matrixValues[Matrix.MTRANS_Y].toInt()
            val minX: Int
            val maxX: Int
            // Content wider than the view can fling within [viewWidth - scaledWidth, 0]; otherwise
            // the axis is pinned to its start value.
            if (scaledWidth > viewWidth) {
                minX = viewWidth - scaledWidth.toInt()
                maxX = 0
            } else {
                minX = startX
                maxX = minX
            }
            val minY: Int
            val maxY: Int
            if (scaledHeight > viewHeight) {
                minY = viewHeight - scaledHeight.toInt()
                maxY = 0
            } else {
                minY = startY
                maxY = minY
            }
            scroller.fling(startX, startY, vx, vy, minX, maxX, minY, maxY)
            // The last scroller position is kept so that each frame applies only the delta since
            // the previous frame.
            lastX = startX
            lastY = startY
        }

        override fun cancel() {
            // Only a running fling changes the mode, so cancelling a finished fling has no effect.
            if (!scroller.isFinished) {
                setMode(MODE_GESTURE_IDLE)
                scroller.forceFinished(true)
            }
        }

        override fun run() {
            // Each frame applies the scroller delta, clamps it and reposts while the scroller
            // runs. When it stops, the mode stays MODE_FLINGING, which the touch listener treats
            // like the idle states.
            if (scroller.computeScrollOffset()) {
                val currX = scroller.currX
                val currY = scroller.currY
                val dx = (currX - lastX).toFloat()
                val dy = (currY - lastY).toFloat()
                lastX = currX
                lastY = currY
                matrix.postTranslate(dx, dy)
                clampTranslation()
                applyMatrix(matrix)
                targetView.postOnAnimation(this)
            }
        }
    }

    private interface Animation : Runnable {
        fun cancel()
    }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            // A pinch stops any fling or zoom animation before scaling begins.
            animation?.cancel()
            setMode(MODE_SCALING)
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val scaleFactor = detector.scaleFactor.toDouble()
            // The detector focus is relative to the container, so the offset is added before it is
            // used as the pivot.
            scaleBy(scaleFactor, detector.focusX + offsetX, detector.focusY + offsetY)
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            super.onScaleEnd(detector)

            var newScale = scale
            var animating = true

            setMode(MODE_GESTURE_IDLE)

            // An animation back to the bounds starts only when the scale lies outside [MIN_SCALE,
            // MAX_SCALE], centered on the middle of the view.
            when {
                scale > MAX_SCALE -> newScale = MAX_SCALE
                scale < MIN_SCALE -> newScale = MIN_SCALE
                else -> animating = false
            }
            if (animating) {
                startAnimation(
                    ZoomAnimation(
                        newScale,
                        (viewWidth / 2).toFloat(),
                        (viewHeight / 2).toFloat()
                    )
                )
            }
        }
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // Single taps are forwarded as a click on the container.
            return containerView.performClick()
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // Velocities are truncated to whole pixels per second for the OverScroller.
            startAnimation(FlingAnimation(targetView.context, velocityX.toInt(), velocityY.toInt()))
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // Ignored while a pan, pinch, fling or zoom animation is active. Otherwise it toggles
            // between MIN_SCALE and 4x around the tapped point.
            if (mode != MODE_GESTURE_IDLE) return false
            val targetScale =
                if (scale > MIN_SCALE) {
                    MIN_SCALE
                } else {
                    MAX_SCALE * 0.8f
                }
            startAnimation(
                ZoomAnimation(
                    targetScale,
                    e.x + offsetX,
                    e.y + offsetY
                )
            )
            return true
        }
    }

    private inner class TouchListener : View.OnTouchListener {
        private val lastPoint = PointF()

        private var pointerCount = 0

        fun getPointerCount() = pointerCount

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // Saved for updatePagingLock, which treats more than one pointer as locking both
            // edges.
            pointerCount = event.pointerCount
            val point = toContentCoords(event.x + offsetX, event.y + offsetY)
            // When the drawing view handles the event, the detectors never see it, so no zoom,
            // fling or tap gesture starts from it.
            val handled = drawingView.handleTouch(event, point.x, point.y)
            if (!handled) {
                scaleDetector.onTouchEvent(event)
                gestureDetector.onTouchEvent(event)
            }
            // Panning uses raw container coordinates, because its deltas are applied in view
            // space.
            val point2 = PointF(event.x, event.y)
            when (mode) {
                // During scaling or a zoom animation, events skip this block and only the matrix
                // is reapplied.
                MODE_GESTURE_IDLE, MODE_PANNING, MODE_FLINGING -> {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            lastPoint.set(point2)
                            // A new touch stops any running fling or zoom animation and begins a
                            // pan.
                            animation?.cancel()
                            setMode(MODE_PANNING)
                        }
                        MotionEvent.ACTION_MOVE -> {
                            if (mode == MODE_PANNING && !handled) {
                                var dx = point2.x - lastPoint.x
                                var dy = point2.y - lastPoint.y
                                // An axis on which the content fits inside the view is not moved.
                                if (scaledWidth <= viewWidth) {
                                    dx = 0f
                                }
                                if (scaledHeight <= viewHeight) {
                                    dy = 0f
                                }
                                matrix.postTranslate(dx, dy)
                                clampTranslation()
                                lastPoint.set(point2.x, point2.y)
                            }
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                            // Lifting any finger ends a pan; a finger lifted in other modes is
                            // left to the detectors.
                            if (mode == MODE_PANNING) {
                                setMode(MODE_GESTURE_IDLE)
                            }
                        }
                    }
                }
                else -> {}
            }
            // Runs for every event, which also refreshes the paging lock with the current pointer
            // count.
            applyMatrix(matrix)
            return true
        }
    }
}
