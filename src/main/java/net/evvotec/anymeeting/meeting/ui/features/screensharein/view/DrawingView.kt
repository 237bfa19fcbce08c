/*
 * Captures the local user's freehand strokes as Paths and reports each step to a listener as a
 * DrawEvent: 2 on start, 3 on each new point, 1 on end. Input comes through handleTouch with
 * caller-supplied coordinates rather than onTouchEvent. After a stroke ends, or drawing is
 * disabled, a 4.5 s timer starts a fade-out, and the strokes are cleared when the fade reports
 * success. The first move of a new stroke cancels that fade and restores full opacity. A second
 * finger ends the stroke for the listener, and moves are ignored until the next single-finger
 * down.
 */
package net.evvotec.anymeeting.meeting.ui.features.screensharein.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewPropertyAnimator
import app.ui.helpers.fadeOut
import drawing.DrawEventListener
import event.DrawEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.ui.model.Drawing

class DrawingView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Starts with one empty red stroke, which draws nothing until cleared.
     */
    private var strokes: ArrayList<Drawing> = arrayListOf(createStroke(Color.RED, STROKE_WIDTH))
    /**
     * Points of the current stroke, used to skip repeated points and to spot a stroke with no
     * movement.
     */
    private var currentPoints = ArrayList<Pair<Float, Float>>()
    private var strokeColor: Int = Color.RED
    private var listener: DrawEventListener? = null
    private var multiTouch: Boolean = false
    /**
     * Disposing this completion handle stops the fade from starting; the earlier delay still runs
     * out, but no longer fades anything.
     */
    private var timerJob: DisposableHandle? = null
    private var animator: ViewPropertyAnimator? = null
    /**
     * Previous action, used to detect the first move after a down.
     */
    private var lastAction: Int? = null
    /**
     * Set during a call so the return value reports false for downs, pointer-downs and discarded
     * strokes.
     */
    private var strokeEnded: Boolean = false

    var drawingEnabled: Boolean = true
        set(value) {
            field = value
            if (!value) {
                // Disabling starts the fade countdown for strokes already drawn.
                restartTimer()
            }
        }

    private fun createStroke(color: Int, width: Float): Drawing {
        val drawPaint = Paint()
        drawPaint.color = color
        drawPaint.style = Paint.Style.STROKE
        drawPaint.strokeJoin = Paint.Join.ROUND
        drawPaint.strokeCap = Paint.Cap.ROUND
        drawPaint.strokeWidth = width
        drawPaint.pathEffect = CornerPathEffect(10f)
        val drawPath = Path()
        return Drawing(drawPaint, drawPath)
    }

    private fun notifyEvent(d: DrawEvent) {
        // Always sends an end event (code 1), whatever the incoming code.
        val drawEvent = d.copy(mouseEvent = 1)
        listener?.onDrawEvent(drawEvent)
        restartTimer()
    }

    private fun restartTimer() {
        timerJob?.dispose()
        timerJob = CoroutineScope(Dispatchers.Main).launch {
            delay(4_500L)
        }.invokeOnCompletion {
            // The animator is kept so a new stroke can cancel it; strokes are cleared only when
            // the callback reports true.
            animator = fadeOut(callback = {
                if (it) {
                    clearStrokes()
                }
            })
        }
    }

    fun clearStrokes() {
        strokes.forEach { it.path.reset() }
        strokes.clear()
        invalidate()
    }

    /**
     * Returns true only for a single-finger move or an up that keeps its stroke; returns false
     * when hidden or disabled.
     */
    fun handleTouch(event: MotionEvent, x: Float, y: Float): Boolean {
        if (visibility != VISIBLE || !drawingEnabled) {
            return false
        }
        // Base event uses code 1; each branch copies it with its own code.
        val drawEvent = DrawEvent(x, y, width, height, 1, null)
        strokeEnded = false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                multiTouch = false
                strokeEnded = true
                strokes.add(createStroke(strokeColor, STROKE_WIDTH))
                currentPoints.clear()
                strokes.lastOrNull()?.path?.moveTo(x, y)
                // The listener hears the start before any movement.
                listener?.onDrawEvent(drawEvent.copy(mouseEvent = 2))
            }
            MotionEvent.ACTION_MOVE -> {
                if (!multiTouch) {
                    // First move after a touch down: stop the pending fade-out and restore full opacity
                    if (lastAction == MotionEvent.ACTION_DOWN) {
                        animator?.setListener(null)
                        animator?.cancel()
                        timerJob?.dispose()
                        if (alpha < 1f) {
                            alpha = 1f
                        }
                    }
                    val point = Pair(x, y)
                    // A repeated point adds nothing, sends no event and causes no redraw.
                    if (currentPoints.lastOrNull() != point) {
                        strokes.lastOrNull()?.path?.lineTo(x, y)
                        currentPoints.add(point)
                        listener?.onDrawEvent(drawEvent.copy(mouseEvent = 3))
                        invalidate()
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                // Drop the stroke on up if there was no move
                if (currentPoints.size <= 1) {
                    // One recorded move still counts as none: down, one move, up removes the
                    // stroke locally, although the listener has already received start and
                    // continue events.
                    strokes.removeLastOrNull()
                    invalidate()
                    strokeEnded = true
                }
                if (!multiTouch) {
                    notifyEvent(drawEvent)
                }
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // Stays set until the next ACTION_DOWN, so later moves and the final up send
                // nothing.
                multiTouch = true
                notifyEvent(drawEvent)
            }
        }
        // Recorded after handling, so the next call's move branch compares against this action.
        lastAction = event.actionMasked
        return !multiTouch && !strokeEnded
    }

    override fun onDraw(canvas: Canvas) {
        strokes.forEach {
            canvas.drawPath(it.path, it.paint)
        }
        super.onDraw(canvas)
    }

    fun setStrokeColor(color: Int) {
        // Applies only to strokes started afterwards; existing strokes keep their own Paint.
        strokeColor = color
    }

    fun setListener(listener: DrawEventListener) {
        this.listener = listener
    }

    companion object {
        /**
         * Stroke width in pixels, applied through Paint.strokeWidth.
         */
        private const val STROKE_WIDTH: Float = 10f
    }

}
