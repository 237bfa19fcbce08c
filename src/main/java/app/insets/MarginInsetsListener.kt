package app.insets

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets

/**
 * Applies the system window insets as margins.
 * It allows for configuring which insets will be applied to each of the 4 sides
 * of the view: flag 1 is top, 2 is bottom, 4 is left and 8 is right.
 */
@Suppress("DEPRECATION")
class MarginInsetsListener(
    flags: Int
) : View.OnApplyWindowInsetsListener {

    /**
     * Bits are independent, so 3 applies top and bottom, and 15 applies all four sides.
     */
    private val applyTop: Boolean = (flags and 1) != 0
    private val applyBottom: Boolean = (flags and 2) != 0
    private val applyLeft: Boolean = (flags and 4) != 0
    private val applyRight: Boolean = (flags and 8) != 0

    /**
     * Always null here, so each margin equals the selected inset alone, or 0 when that side is not
     * flagged.
     */
    private val extraMargins: Rect? = null

    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        val lp: ViewGroup.MarginLayoutParams? = v.layoutParams as? ViewGroup.MarginLayoutParams
        // Views whose layout params are not MarginLayoutParams are left untouched, but the insets
        // are still passed on.
        lp?.apply {
            // Unflagged sides are reset to 0 rather than kept, so margins set in layout on those
            // sides are overwritten.
            leftMargin =
                (extraMargins?.left ?: 0) + if (applyLeft) insets.systemWindowInsetLeft else 0
            topMargin = (extraMargins?.top ?: 0) + if (applyTop) insets.systemWindowInsetTop else 0
            rightMargin =
                (extraMargins?.right ?: 0) + if (applyRight) insets.systemWindowInsetRight else 0
            bottomMargin =
                (extraMargins?.bottom ?: 0) + if (applyBottom) insets.systemWindowInsetBottom else 0
        }
        // Hands the same insets to the view's default handling; nothing is consumed here.
        return v.onApplyWindowInsets(insets)
    }
}
