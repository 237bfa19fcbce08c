/*
 * Pairs a new, empty Path with a Paint set up to draw it as a rounded, anti-aliased line of the
 * given colour.
 */
package drawing2

import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path

/**
 * One ink stroke of an annotation overlay: the path drawn and the paint of its colour (round
 * joins and caps, as the local drawing view draws its strokes).
 */
class Stroke(color: Int) {
    val path = Path()
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        // STROKE draws only the line along the path and never fills the area it encloses.
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        strokeWidth = STROKE_WIDTH
        // Rounds the corners between straight path segments with a 10-pixel radius.
        pathEffect = CornerPathEffect(10f)
    }

    private companion object {
        const val STROKE_WIDTH = 10f
    }
}
