package app.insets

import android.view.View
import android.view.WindowInsets

/**
 * Applies the system window insets as padding.
 * It allows for configuring which insets will be applied to each of the 4 sides of the view:
 * flag 1 is top, 2 is bottom, 4 is left and 8 is right.
 */
class PaddingInsetsListener(
    flags: Int
) : View.OnApplyWindowInsetsListener {

    /**
     * Same bit layout as the margin listener: 1 top, 2 bottom, 4 left, 8 right.
     */
    private val applyTop: Boolean = (flags and 1) != 0
    private val applyBottom: Boolean = (flags and 2) != 0
    private val applyLeft: Boolean = (flags and 4) != 0
    private val applyRight: Boolean = (flags and 8) != 0

    @Suppress("DEPRECATION")
    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        // Replaces all four paddings, so padding from layout is lost, and unflagged sides become
        // 0.
        v.setPadding(
            if (applyLeft) insets.systemWindowInsetLeft else 0,
            if (applyTop) insets.systemWindowInsetTop else 0,
            if (applyRight) insets.systemWindowInsetRight else 0,
            if (applyBottom) insets.systemWindowInsetBottom else 0
        )
        // Insets are not consumed, so children still receive them.
        return v.onApplyWindowInsets(insets)
    }
}
