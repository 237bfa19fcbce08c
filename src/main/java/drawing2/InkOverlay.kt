/*
 * Keeps freehand strokes and paints them onto a Canvas, along with a tinted pencil icon and a text
 * label at the last touch point. Touches go through startStroke, continueStroke and endStroke in
 * that order, and continue or end is ignored while no stroke is open. setColor starts a new Stroke
 * for each color. fadeOut animates a shared alpha to 0, and ClearAnimatorListener clears the
 * strokes at its end; a new touch cancels the fade.
 */
package drawing2

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextPaint
import androidx.core.graphics.BlendModeColorFilterCompat as ColorFilters
import androidx.core.graphics.BlendModeCompat
import net.serverdata.newmeeting.R
import androidx.core.content.ContextCompat as Drawables
import app.flow.dpToPx

class InkOverlay(context: Context, private val text: String) {

    private val iconPadding = context.dpToPx(5).toInt()
    private val iconSize = context.dpToPx(36).toInt()
    private val cornerRadius = context.dpToPx(4)
    /**
     * Path calls always extend the last entry; earlier entries keep their own color.
     */
    private val strokes = ArrayList<Stroke>()

    private var icon: Drawable?
    private var textPaint: TextPaint
    private var bgPaint: Paint
    private var fadeAnimator: ValueAnimator? = null
    private var textBounds: RectF
    private var lastPoint: PointF? = null
    private var color: Int
    private var alpha: Int

    init {
        val textPadding = context.dpToPx(4)
        val textSize = context.dpToPx(20)
        val iconDrawable = Drawables.getDrawable(context, R.drawable.ic_edit)
        icon = iconDrawable?.run {
            // The vertical bounds run from -iconSize to 0, so the icon is drawn above its origin
            // and its bottom edge sits on the origin.
            setBounds(0, -iconSize, iconSize, 0)
            // mutate keeps the color filter from changing other users of the same drawable
            // resource.
            mutate().apply {
                colorFilter = ColorFilters.createBlendModeColorFilterCompat(Color.RED, BlendModeCompat.SRC_IN)
            }
        }
        textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            this.textSize = textSize
            style = Paint.Style.FILL
        }
        bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.RED
        }
        val textMetrics = Rect()
        textPaint.getTextBounds(text, 0, text.length, textMetrics)
        // Text bounds are measured relative to a baseline at 0,0, so adding padding gives a
        // background box around text drawn at the origin.
        textBounds = RectF(
            textMetrics.left - textPadding,
            textMetrics.top - textPadding,
            textMetrics.right + textPadding,
            textMetrics.bottom + textPadding
        )
        color = Color.RED
        alpha = 255
    }

    fun fadeOut(onUpdate: () -> Unit) {
        // Starts from the current alpha, so a fade begun while partly faded keeps going down; each
        // frame calls onUpdate so the caller can redraw.
        fadeAnimator = ValueAnimator.ofInt(alpha, 0).apply {
            addUpdateListener {
                alpha = it.animatedValue as Int
                onUpdate()
            }
            addListener(ClearAnimatorListener(this@InkOverlay, onUpdate))
            duration = 1000
            start()
        }
    }

    fun clearStrokes() {
        strokes.clear()
    }

    fun draw(canvas: Canvas) {
        strokes.forEach {
            // Alpha is copied into each stroke's paint before drawing, so every stroke follows the
            // fade.
            it.paint.alpha = alpha
            canvas.drawPath(it.path, it.paint)
        }
        // lastPoint is set only while a stroke is open, so the icon and label show only during
        // drawing.
        lastPoint?.let {
            canvas.save()
            canvas.translate(it.x - iconPadding, it.y + iconPadding)
            icon?.draw(canvas)
            if (text.isNotEmpty()) {
                // Moves the origin to the icon's top-right corner, so the label's baseline lines
                // up with the icon's top edge.
                canvas.translate(iconSize.toFloat(), -iconSize.toFloat())
                canvas.drawRoundRect(textBounds, cornerRadius, cornerRadius, bgPaint)
                canvas.drawText(text, 0f, 0f, textPaint)
            }
            canvas.restore()
        }
    }

    fun startStroke(point: PointF) {
        // Cancelling runs ClearAnimatorListener.onAnimationCancel, which restores alpha without
        // clearing, so the old strokes stay visible alongside the new one.
        fadeAnimator?.cancel()
        // Strokes of the same color share one Path: later strokes reuse the last Stroke and begin
        // with moveTo.
        if (strokes.isEmpty()) {
            strokes.add(Stroke(color))
        }
        strokes.lastOrNull()?.path?.moveTo(point.x, point.y)
        lastPoint = point
    }

    fun continueStroke(point: PointF) {
        if (lastPoint == null) {
            return
        }
        strokes.lastOrNull()?.path?.lineTo(point.x, point.y)
        lastPoint = point

    }

    fun endStroke(point: PointF) {
        if (lastPoint == null) {
            return
        }
        strokes.lastOrNull()?.path?.lineTo(point.x, point.y)
        lastPoint = null
    }

    fun setColor(newColor: Int) {
        if (color == newColor) {
            return
        }
        color = newColor
        // Repeated calls with the same color return early above, so only a real change adds a
        // Stroke, and earlier lines keep their old color.
        strokes.add(Stroke(newColor))
        icon = icon?.mutate()?.apply {
            colorFilter = ColorFilters.createBlendModeColorFilterCompat(newColor, BlendModeCompat.SRC_IN)
        }
        bgPaint.color = newColor
    }

    companion object {
        // Restores full opacity after a fade ends or is cancelled
        fun resetAlpha(overlay: InkOverlay) {
            overlay.alpha = 255
        }
    }
}
