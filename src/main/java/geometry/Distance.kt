package geometry

import android.graphics.PointF
import kotlin.math.hypot

/** Straight-line distance from this point to (x, y). */
fun PointF.distance(x: Float, y: Float): Float = hypot(x - this.x, y - this.y)
