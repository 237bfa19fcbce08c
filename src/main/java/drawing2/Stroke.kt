package drawing2

import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path

/**
 * One stroke of an attendee's ink on the annotation layer: its path and the paint of the colour it
 * was drawn in (InkOverlay starts a new one on each colour change).
 */
class Stroke(color: Int) {
    val path = Path()
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        strokeWidth = STROKE_WIDTH
        pathEffect = CornerPathEffect(10f)
    }

    private companion object {
        // as the local drawing view draws its strokes
        const val STROKE_WIDTH = 10f
    }
}
