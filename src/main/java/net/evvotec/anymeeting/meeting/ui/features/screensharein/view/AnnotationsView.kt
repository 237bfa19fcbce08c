/*
 * Renders ink overlays keyed by attendee id, fed both by remote DrawEvents, which are scaled from
 * the sender's canvas into this view's coordinates, and by the current user's own touches. Each id
 * gets one InkOverlay, created on first use and labelled with the matching attendee's display
 * name. Every stroke update redraws at once and restarts a per-id timer that fades that overlay
 * 4.5 s after its last update. Visibility is tracked from window visibility plus focus: a change
 * notifies the listener, and losing it wipes all strokes. Local drawing needs setAnnotations to
 * have found the current user first.
 */
package net.evvotec.anymeeting.meeting.ui.features.screensharein.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.model.attendee.Attendee
import drawing2.InkOverlay
import event.ColorEvent
import event.DrawEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.flow.getRealScreenSize as getScreenSize
import kotlin.math.max
import kotlin.properties.Delegates.observable

class AnnotationsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var visibilityListener: OnVisibilityListener? = null

    /**
     * Current user's id, taken from the first setAnnotations call that contains the current user;
     * later calls never replace it.
     */
    private var selectedId: Long? = null
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    /**
     * Fires only on a real change, so repeated focus or visibility callbacks with the same result
     * neither notify nor clear.
     */
    private var visibleToUser: Boolean by observable(false) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            visibilityListener?.onVisibilityChanged(newValue)
            if (!newValue) {
                // Clear if the view is hidden from window or another window
                clearAll()
            }
        }
    }

    /**
     * Full screen size, which is the area that remote canvases are fitted into.
     */
    private var screenSize: Point = context.getScreenSize()
    /**
     * This view's position on screen, subtracted so remote points land in view-local coordinates;
     * refreshed in onSizeChanged.
     */
    private var screenOffset = IntArray(2) { 0 }
    /**
     * At most one pending fade job per attendee id.
     */
    private var invalidateJobs = LinkedHashMap<Long, Job>()

    private var annotations: Collection<Attendee> = emptyList()
    private val drawables = LinkedHashMap<Long, InkOverlay>()
    /**
     * Revoking drawing fades the current user's overlay at once instead of waiting for the timer.
     */
    private var drawingAllowed: Boolean by observable(false) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            if (!newValue) {
                selectedId?.let {
                    invalidateAnnotation(it)
                }
            }
        }
    }

    private fun getOrCreateDrawable(id: Long): InkOverlay {
        return drawables[id] ?: run {
            // The label is fixed when the overlay is created: if no attendee matches yet, it stays
            // empty even after setAnnotations later supplies a name.
            val displayName = annotations.find { it.attendantId == id.toString() }?.displayName ?: ""
            InkOverlay(context, displayName).also { drawables[id] = it }
        }
    }

    private fun invalidateDraw(id: Long) {
        postInvalidate()
        // Replacing the pending job means the fade runs 4.5 s after the last update for this id,
        // not the first.
        invalidateJobs[id]?.cancel()
        invalidateJobs[id] = scope.launch {
            delay(ANIMATION_START_DELAY)
            invalidateAnnotation(id)
        }
    }

    fun clearAll() {
        drawables.values.forEach { it.clearStrokes() }
        val jobs = invalidateJobs
        // The map is swapped before the jobs are cancelled, so new strokes start with no tracked
        // jobs.
        invalidateJobs = LinkedHashMap()
        jobs.values.forEach { it.cancel() }
        invalidate()
    }

    fun applyAnnotation(d: DrawEvent) {
        val id = d.viewerAttendantId
        // Events without a viewer id are dropped entirely.
        id?.let {
            // Clamping to 1 avoids dividing by zero when the sender reports a zero-sized canvas.
            val widthDivider = max(1, d.canvasWidth)
            val heightDivider = max(1, d.canvasHeight)
            // The larger ratio fills the screen and centres the overflow. Example: screen
            // 1080x2340, canvas 1000x1000 gives scale 2.34, x shift (1080-2340)/2 = -630, so
            // clientX 500 maps to 1170-630 = 540, the centre.
            val scale = max(screenSize.x.toFloat() / widthDivider, screenSize.y.toFloat() / heightDivider)

            val pathX: Float = (d.clientX * scale) + ((screenSize.x - (d.canvasWidth * scale)) / 2) - screenOffset[0]
            val pathY: Float = (d.clientY * scale) + ((screenSize.y - (d.canvasHeight * scale)) / 2) - screenOffset[1]
            val point = PointF(pathX, pathY)
            val inkDrawable = getOrCreateDrawable(id)
            // Codes 1, 2 and 3 are end, start and continue; any other code changes no stroke but
            // still redraws and restarts the fade timer.
            when (d.mouseEvent) {
                1 -> inkDrawable.endStroke(point)
                2 -> inkDrawable.startStroke(point)
                3 -> inkDrawable.continueStroke(point)
            }
            invalidateDraw(id)
        }
    }

    fun setPenColor(color: Int) {
        // No effect until the current user's id is known.
        selectedId?.let {
            getOrCreateDrawable(it).setColor(color)
        }
    }

    fun setAnnotations(collection: Collection<Attendee>?) {
        annotations = collection ?: emptyList()
        if (selectedId == null) {
            selectedId = collection?.find { it.isCurrentUser }?.attendantId?.let {
                // A non-numeric id leaves selectedId null, which turns local drawing off.
                it.toLongOrNull()
            }
        }
    }

    fun setCanDraw(canDraw: Boolean) {
        drawingAllowed = canDraw
    }

    fun setVisibilityListener(listener: OnVisibilityListener?) {
        // Clearing the listener while visible tells the outgoing listener it is now hidden.
        if (listener == null && visibleToUser) {
            visibilityListener?.onVisibilityChanged(false)
        }
        // A new listener learns the current state at once, but only while attached.
        if (isAttachedToWindow && listener != null) {
            listener.onVisibilityChanged(visibleToUser)
        }
        visibilityListener = listener
    }

    override fun onDraw(canvas: Canvas) {
        // Overlays are drawn in creation order, so the first id to draw lies underneath.
        drawables.values.forEach { it.draw(canvas) }
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        screenSize = context.getScreenSize()
        getLocationOnScreen(screenOffset)
        // Existing strokes were placed using the old size and offset, so they are cleared.
        clearAll()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val curSelectedId = selectedId
        // Touches are consumed only when drawing is allowed and the current user is known;
        // otherwise normal view handling applies.
        if (drawingAllowed && event != null && curSelectedId != null) {
            // Touch coordinates are already view-local, so no scaling or offset is applied.
            val point = PointF(event.x, event.y)
            val inkDrawable = getOrCreateDrawable(curSelectedId)
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> inkDrawable.startStroke(point)
                MotionEvent.ACTION_UP -> inkDrawable.endStroke(point)
                MotionEvent.ACTION_MOVE -> inkDrawable.continueStroke(point)
            }
            invalidateDraw(curSelectedId)
            return true
        }
        return super.onTouchEvent(event)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        visibleToUser = visibility == View.VISIBLE && hasWindowFocus
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Here visibility is the window's visibility parameter, not the view's own property.
        visibleToUser = visibility == View.VISIBLE && hasWindowFocus()
    }

    fun invalidateAnnotation(id: Long) {
        val drawable = drawables[id]
        // Fades immediately if the overlay exists and redraws when the fade calls back; unknown
        // ids are ignored.
        drawable?.fadeOut { invalidate() }
    }

    fun applyDrawableStyle(b: ColorEvent) {
        // A colour string that fails to parse with either exception leaves the overlay's colour
        // unchanged.
        val color = try {
            Color.parseColor(b.updatedColor)
        } catch (e: IllegalArgumentException) {
            return
        } catch (e: IndexOutOfBoundsException) {
            return
        }
        getOrCreateDrawable(b.viewerAttendantId).setColor(color)
    }

    companion object {
        /**
         * Delay in milliseconds between an overlay's last update and its fade-out.
         */
        private const val ANIMATION_START_DELAY: Long = 4_500L
    }

    interface OnVisibilityListener {
        fun onVisibilityChanged(visible: Boolean)
    }
}
