package net.evvotec.anymeeting.meeting.ui.features.screensharein.model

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
import net.evvotec.anymeeting.meeting.ui.features.screensharein.view.DrawingView
import paging.PagingLockListener

/*
* This class handles gesture input.
*
* The user can:
* - Pan the content with single finger
* - Fling the content, animated with an OverScroller
* - Zoom content using a scale gesture (two finger pinch)
* - Double tap to toggle zoom, animated between zoom levels
*
* Pan and zoom are constrained to the bounds of the content.
*/
internal class ScaleGestureHelper(
    private val containerView: View,
    private val targetView: View,
    private val drawingView: DrawingView
) {
    private enum class State {
        NONE, DRAG, ZOOM, FLING, ANIMATE_ZOOM
    }

    /**
     * Null until the first setState or setPagingListener, so the first transition to any state
     * still runs updatePagingLock.
     */
    private var state: State? = null
    private var animation: CancelableRunnable? = null
    private var pagingListener: PagingLockListener? = null
    private var pagingLocked: Boolean = false
    private val matrixValues = FloatArray(9)
    private val bounds: RectF = RectF()
    private var scale = 1f
    private val matrix = Matrix()
    private val touchListener = TouchListener()
    private val scaleDetector = ScaleGestureDetector(containerView.context, ScaleListener())
    private val gestureDetector = GestureDetector(containerView.context, GestureListener())
    private val views = listOf(targetView, drawingView)

    private fun updatePagingLock() {
        // Ignore paging in multi-touch gestures
        val locked: Boolean
        val animating: Boolean
        // With two or more pointers, paging is locked and the listener is notified on every call.
        if (touchListener.pointerCount > 1) {
            locked = true
            animating = true
        } else if (scale > 1f) {
            // Content is zoomed, check paging limits
            bounds.set(
                containerView.left.toFloat(),
                containerView.top.toFloat(),
                containerView.right.toFloat(),
                containerView.bottom.toFloat()
            )
            // The container rect mapped through the matrix gives the content's screen extent,
            // which is compared with the container edges.
            matrix.mapRect(bounds)
            // Content extending past the left edge forces a notification on every call, even if
            // the lock did not change.
            animating = bounds.left.toInt() < containerView.left
            // Paging stays locked while content extends past the right edge.
            locked = bounds.right.toInt() > containerView.right
        } else {
            // Content is normal
            locked = false
            animating = false
        }

        // The first argument passed to the listener is the left edge lock.
        if (pagingLocked != locked || animating) {
            pagingLocked = locked
            pagingListener?.onPagingLockChanged(animating, pagingLocked)
        }
    }

    /**
     * Align content if smaller than bounds.
     */
    private fun centerContent() {
        constrainTranslation()
        matrix.getValues(matrixValues)
        // Centering runs after constrainTranslation, so an axis that fits ends up centered rather
        // than pinned to an edge.
        if (scaledWidth < measuredWidth) {
            // Content width is smaller than container, align to center
            matrixValues[Matrix.MTRANS_X] = (measuredWidth - scaledWidth) / 2
        }
        if (scaledHeight < measuredHeight) {
            // Content height is smaller than container, align to center
            matrixValues[Matrix.MTRANS_Y] = (measuredHeight - scaledHeight) / 2
        }
        matrix.setValues(matrixValues)
    }

    /**
     * Constrain translation for scaled content.
     */
    private fun constrainTranslation() {
        // Constrain translation within bounds
        matrix.getValues(matrixValues)
        val translationX = matrixValues[Matrix.MTRANS_X]
        val translationY = matrixValues[Matrix.MTRANS_Y]

        val dx = computeOffset(translationX, measuredWidth.toFloat(), scaledWidth)
        val dy = computeOffset(translationY, measuredHeight.toFloat(), scaledHeight)

        if (dx != 0f || dy != 0f) {
            // Apply constraints
            matrix.postTranslate(dx, dy)
        }
    }

    /**
     * Compute the offset to keep an offset within bounds.
     *
     * @param offset current offset
     * @param containerSize size of viewport (container of scaled content)
     * @param scaledSize size of scaled content in viewport
     */
    private fun computeOffset(offset: Float, containerSize: Float, scaledSize: Float): Float {
        // Both values are overwritten below; these initial values are never used.
        var minOffset = 0f
        var maxOffset = 0f
        // When content fits, the allowed range is [0, free space]; when it overflows, it is
        // [-(overflow), 0], so no gap can appear at an edge.
        if (scaledSize <= containerSize) {
            minOffset = 0f
            maxOffset = containerSize - scaledSize
        } else {
            minOffset = containerSize - scaledSize
            maxOffset = 0f
        }
        // Compute delta to apply
        return if (offset < minOffset) {
            -offset + minOffset
        } else if (offset > maxOffset) {
            -offset + maxOffset
        } else {
            0f
        }
    }

    private val measuredHeight: Int
        get() = containerView.measuredHeight

    private val measuredWidth: Int
        get() = containerView.measuredWidth

    private val scaledHeight: Float
        get() = measuredHeight * scale

    private val scaledWidth: Float
        get() = measuredWidth * scale

    /**
     * Converts touch coordinates from the container into the target view's space, which the matrix
     * works in.
     */
    private val offsetX: Int
        get() = containerView.left - targetView.left

    private val offsetY: Int
        get() = containerView.top - targetView.top

    private fun startAnimation(next: CancelableRunnable) {
        // Only one animation runs at a time; a new one cancels the previous runnable.
        animation?.cancel()
        animation = next
        targetView.postOnAnimation(next)
    }

    /**
     * Runnable that can be cancelled.
     */
    private interface CancelableRunnable : Runnable {
        /**
         * Cancel the runnable.
         */
        fun cancel()
    }

    private fun scaleBy(f: Double, focusX: Float, focusY: Float) {
        var factor = f
        // The clamped factor is relative to the scale before this step
        val originalScale = scale
        // Example: scale 4 and factor 1.5 gives 6, so factor becomes 5/4 = 1.25 and scale is
        // clamped to 5; the matrix then gets exactly 1.25.
        scale *= factor.toFloat()
        if (scale > 5) {
            factor = 5.0 / originalScale
            scale = 5f
        } else if (scale < 1) {
            factor = 1.0 / originalScale
            scale = 1f
        }

        // Scaling about the focus point keeps that point fixed on screen while the content grows
        // or shrinks.
        matrix.postScale(factor.toFloat(), factor.toFloat(), focusX, focusY)
        // Zooming out can leave gaps at the edges, so translation is constrained and any axis
        // narrower than the container is centered.
        centerContent()
    }

    private fun setState(newState: State) {
        if (state != newState) {
            // The paging lock is updated before the state is stored.
            updatePagingLock()
            state = newState
        }
    }

    /**
     * Map a screen point into the content.
     *
     * @param x x in screen coordinates
     * @param y y in screen coordinates
     * @return position relative to content bounds
     */
    private fun toContentPoint(x: Float, y: Float): PointF {
        matrix.getValues(matrixValues)
        val translationX = matrixValues[Matrix.MTRANS_X]
        val translationY = matrixValues[Matrix.MTRANS_Y]
        // Dividing by scaledWidth undoes the zoom. Example: width 100, scale 2, translation -50, x
        // 50 maps to (50+50)*100/200 = 50.
        return PointF(
            (x - translationX) * measuredWidth.toFloat() / scaledWidth,
            (y - translationY) * measuredHeight.toFloat() / scaledHeight
        )
    }

    /**
     * Map a content point onto the screen.
     *
     * @param point position relative to content bounds
     * @return position in screen coordinates
     */
    private fun toScreenPoint(point: PointF): PointF {
        // Need relative coordinates to map to screen coordinates
        matrix.getValues(matrixValues)
        // The point is normalised to 0..1 of the unscaled size, then multiplied by the scaled
        // size.
        val relativeX = point.x / measuredWidth.toFloat()
        val relativeY = point.y / measuredHeight.toFloat()
        val translationX = matrixValues[Matrix.MTRANS_X]
        val translationY = matrixValues[Matrix.MTRANS_Y]
        return PointF(
            translationX + relativeX * scaledWidth,
            translationY + relativeY * scaledHeight
        )
    }

    /**
     * Apply the current matrix to the target.
     */
    private fun applyMatrix(matrix: Matrix) {
        this.matrix.set(matrix)

        // Update pivot position to origin
        for (view in views) {
            // The same values go to both the target and drawing views so drawings stay aligned
            // with the content.
            matrix.getValues(matrixValues)
            // A pivot at the origin makes view scale and translation match the matrix, which
            // scales from (0,0).
            view.pivotY = 0f
            view.pivotX = 0f
            view.scaleX = matrixValues[Matrix.MSCALE_X]
            view.scaleY = matrixValues[Matrix.MSCALE_Y]
            view.translationX = matrixValues[Matrix.MTRANS_X]
            view.translationY = matrixValues[Matrix.MTRANS_Y]
        }

        updatePagingLock()
    }

    /**
     * TouchListener dispatches touch events to the gesture detectors.
     */
    private inner class TouchListener : View.OnTouchListener {
        var pointerCount: Int = 0
            private set
        private val lastTouch = PointF()

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            pointerCount = event.pointerCount
            // Drawing touches are mapped into content coordinates so strokes land on the zoomed
            // content.
            val viewCoordinates = toContentPoint(
                event.x + offsetX,
                event.y + offsetY
            )
            val isDrawInteraction =
                drawingView.handleTouchEvent(event, viewCoordinates.x, viewCoordinates.y)
            // When the drawing view consumes the event, zoom, fling and tap detection are skipped.
            if (!isDrawInteraction) {
                scaleDetector!!.onTouchEvent(event)
                gestureDetector!!.onTouchEvent(event)
            }

            val point = PointF(event.x, event.y)
            // In the ZOOM and ANIMATE_ZOOM states, raw touches do not drag; the matrix is still
            // applied below.
            if (state == State.NONE || state == State.DRAG || state == State.FLING) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Single pointer down
                        lastTouch.set(point)
                        if (animation != null) {
                            // Cancel pending animation when touching
                            animation!!.cancel()
                        }
                        setState(State.DRAG)
                    }
                    MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP -> {
                        // Pointer up
                        if (state == State.DRAG) {
                            setState(State.NONE)
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (state == State.DRAG) {
                            if (!isDrawInteraction) {
                                var dx = point.x - lastTouch.x
                                var dy = point.y - lastTouch.y

                                // Scaled content cannot drag in dimensions where it fits the parent
                                if (scaledWidth <= measuredWidth) dx = 0f
                                if (scaledHeight <= measuredHeight) dy = 0f

                                // Apply translation
                                matrix.postTranslate(dx, dy)
                                constrainTranslation()
                                lastTouch.set(point.x, point.y)
                            }
                        }
                    }
                }
            }
            // This runs for every event, even when nothing changed, so the paging lock is
            // re-evaluated each time.
            applyMatrix(matrix)
            return true
        }

    }

    /**
     * The ScaleListener scales the content by a zoom gesture. Scale is bound to the range 1-5.
     */
    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Apply zoom
            scaleBy(
                detector.scaleFactor.toDouble(),
                detector.focusX + offsetX,
                detector.focusY + offsetY
            )
            return true
        }

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            if (animation != null) {
                // Cancel pending animation when touching
                animation!!.cancel()
            }
            setState(State.ZOOM)
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            super.onScaleEnd(detector)
            setState(State.NONE)

            // Animate to target scale
            var targetScale = scale
            var needScaleBack = false
            // scaleBy already clamps to 1..5, so these branches only fire if scale is outside that
            // range.
            if (scale > 5) {
                targetScale = 5f
                needScaleBack = true
            } else if (scale < 1) {
                targetScale = 1f
                needScaleBack = true
            }
            if (needScaleBack) {
                // Animate scale
                val x = (measuredWidth / 2).toFloat()
                val y = (measuredHeight / 2).toFloat()
                startAnimation(ZoomAnimator(targetScale, x, y))
            }
        }
    }

    /**
     * The GestureListener handles animation and paging actions.
     */
    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent, e2: MotionEvent, vX: Float, vY: Float): Boolean {
            startAnimation(FlingAnimator(targetView.context, vX.toInt(), vY.toInt()))
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            return containerView.performClick()
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (state == State.NONE) {
                // Double tap zooms to 4x when at 1x; from any zoomed level it returns to 1x.
                val targetScale = if (scale > 1f) 1f else 4f
                // Animate zoom
                startAnimation(
                    ZoomAnimator(
                        targetScale,
                        e.x + offsetX,
                        e.y + offsetY
                    )
                )
                return true
            }
            return false
        }
    }

    /**
     * The FlingAnimator applies a fling gesture using an OverScroller instance.
     */
    private inner class FlingAnimator(
        context: Context,
        fromVX: Int,
        fromVY: Int
    ) : CancelableRunnable {
        private val scroller: OverScroller
        private var lastX: Int = 0
        private var lastY: Int = 0

        init {
            scroller = OverScroller(context)
            setState(State.FLING)
            matrix.getValues(matrixValues)
            val translationX = matrixValues[Matrix.MTRANS_X].toInt()
            val translationY = matrixValues[Matrix.MTRANS_Y].toInt()
            // An axis that fits the container gets min equal to max, which stops the fling on that
            // axis.
            var minTranslationX = translationX
            var minTranslationY = translationY
            var maxTranslationX = translationX
            var maxTranslationY = translationY
            if (scaledWidth > measuredWidth) {
                // The overflow range matches computeOffset: from -(overflow) to 0.
                minTranslationX = measuredWidth - scaledWidth.toInt()
                maxTranslationX = 0
            }
            if (scaledHeight > measuredHeight) {
                minTranslationY = measuredHeight - scaledHeight.toInt()
                maxTranslationY = 0
            }
            scroller.fling(
                translationX,
                translationY,
                fromVX,
                fromVY,
                minTranslationX,
                maxTranslationX,
                minTranslationY,
                maxTranslationY
            )
            lastX = translationX
            lastY = translationY
        }

        override fun cancel() {
            if (!scroller.isFinished) {
                setState(State.NONE)
                scroller.forceFinished(true)
            }
        }

        override fun run() {
            // The scroller reports absolute positions, so only the change since the last frame is
            // applied.
            if (scroller.computeScrollOffset()) {
                val x = scroller.currX
                val y = scroller.currY
                matrix.postTranslate(
                    (x - lastX).toFloat(),
                    (y - lastY).toFloat()
                )
                // The matrix may have changed since the fling started, so translation is
                // re-clamped on every frame.
                constrainTranslation()
                lastX = x
                lastY = y
                applyMatrix(matrix)
                targetView.postOnAnimation(this)
            }
        }
    }

    /**
     * ZoomAnimator applies a smooth animation from the current zoom level to the target zoom level.
     */
    private inner class ZoomAnimator(
        scale: Float,
        contentX: Float,
        contentY: Float
    ) : CancelableRunnable {
        private val interpolator: AccelerateDecelerateInterpolator
        private val startTime: Long
        private val startScale: Float
        private val targetScale: Float
        private val focusPoint: PointF
        private val focusContent: PointF
        private val centerPoint: PointF
        private var cancelled: Boolean = false

        init {

            interpolator = AccelerateDecelerateInterpolator()
            setState(State.ANIMATE_ZOOM)
            startTime = System.currentTimeMillis()
            startScale = this@ScaleGestureHelper.scale
            targetScale = scale
            // focusPoint is the tapped point in content coordinates; focusContent is its starting
            // screen position.
            focusPoint = toContentPoint(contentX, contentY)
            focusContent = toScreenPoint(focusPoint)
            // Over the animation the tapped point moves from its starting position to the
            // container center.
            centerPoint = PointF(
                (measuredWidth / 2.toFloat() + offsetX),
                (measuredHeight / 2.toFloat() + offsetY)
            )
        }

        override fun cancel() {
            if (!cancelled) {
                setState(State.NONE)
                cancelled = true
            }
        }

        override fun run() {
            if (cancelled) {
                return
            }
            // The animation lasts 500 ms; t is clamped so the last frame lands exactly on the
            // target.
            val t = (System.currentTimeMillis() - startTime) / 500f
            val interpolatedRatio = interpolator.getInterpolation(min(t, 1f))

            // Scale to interpolated zoom level
            val newScale = startScale + interpolatedRatio.toDouble() * (targetScale - startScale)
            // scaleBy takes a relative factor, so the new absolute scale is divided by the current
            // one.
            scaleBy(newScale / scale, focusPoint.x, focusPoint.y)

            // Focus on the target point
            val animateX = focusContent.x + interpolatedRatio * (centerPoint.x - focusContent.x)
            val animateY = focusContent.y + interpolatedRatio * (centerPoint.y - focusContent.y)
            val focusScreen = toScreenPoint(focusPoint)
            // After scaling, the translation is adjusted so the focus point lies on its
            // interpolated screen position.
            matrix.postTranslate(animateX - focusScreen.x, animateY - focusScreen.y)
            centerContent()

            applyMatrix(matrix!!)
            if (interpolatedRatio < 1f) {
                // Schedule next animation frame
                targetView.postOnAnimation(this)
            } else {
                // Reaching the target returns to NONE, which allows a new double tap or drag.
                setState(State.NONE)
            }
        }
    }

    /**
     * Reset state.
     */
    fun reset() {
        scale = 1f
        matrix.setScale(1f, 1f, 0f, 0f)
        // setTranslate replaces the whole matrix, so this resets to identity regardless of the
        // line above.
        matrix.setTranslate(0f, 0f)
        applyMatrix(matrix)
    }

    /**
     * Restore state.
     *
     * @param bundle saved Bundle
     */
    fun restoreState(bundle: Bundle?) {
        if (bundle != null) {
            val values = bundle.getFloatArray(
                "matrix"
            )
            if (values != null) {
                matrix.setValues(values)
                // Scale is read from the x-scale entry; x and y scale are always set equally here.
                scale = values[Matrix.MSCALE_X]
                applyMatrix(matrix)
            }
        }
    }

    /**
     * Save state.
     *
     * @param outState Bundle to save into.
     */
    fun saveState(outState: Bundle) {
        matrix.getValues(matrixValues)
        // Only the matrix is saved; scale is rebuilt from it on restore.
        outState.putFloatArray("matrix", matrixValues)
    }

    /**
     * Register pagination listener.
     *
     * @param pagingListener for updates.
     */
    fun setPagingListener(pagingListener: PagingLockListener) {
        this.pagingListener = pagingListener
        // Registering resets any gesture in progress and notifies the new listener.
        if (state != State.NONE) {
            updatePagingLock()
            state = State.NONE
        }
        // Apply touch listener
        containerView.setOnTouchListener(touchListener)
        for (view in views) {
            // When layout changes while zoomed, translation is re-constrained so the content stays
            // within the new bounds.
            view.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                if (scale > 1) {
                    // Center content if scroll is about to be clipped
                    centerContent()
                    applyMatrix(matrix!!)
                }
            }
        }
    }
}
