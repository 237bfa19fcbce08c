/*
 * Bounds a number to a range, for both Float and Int.
 */
package math

/** The value held inside [min, max]; below min gives min, above max gives max. */
fun Float.clamp(min: Float, max: Float): Float = if (this < min) min else if (this > max) max else this

/**
 * The same rule for Int, so 12.clamp(0, 10) gives 10.
 */
fun Int.clamp(min: Int, max: Int): Int = if (this < min) min else if (this > max) max else this
