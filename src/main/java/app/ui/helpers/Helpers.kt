/*
 * Shares one colour evaluator and wraps ArgbEvaluator so that it returns an Int.
 */
package app.ui.helpers

import android.animation.ArgbEvaluator

/**
 * Shared pieces of the view helpers: one colour evaluator for every fraction tint.
 */
internal object Helpers {
    /**
     * A single shared instance serves every caller of the tint helpers.
     */
    val argbEvaluator = ColorEvaluator()
}

/**
 * Blends two ARGB colours by a fraction and gives the colour as an Int.
 */
internal class ColorEvaluator {
    private val evaluator = ArgbEvaluator()

    /**
     * ArgbEvaluator returns an Object, hence the cast. A fraction of 0 gives startColor and 1
     * gives endColor.
     */
    fun evaluate(fraction: Float, startColor: Int, endColor: Int): Int =
        evaluator.evaluate(fraction, startColor, endColor) as Int
}
