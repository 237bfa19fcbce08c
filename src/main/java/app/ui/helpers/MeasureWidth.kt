/*
 * Measures the view without limits to get the width it would like.
 */
package app.ui.helpers

import android.view.View
import android.view.ViewGroup

/**
 * The width the view asks for when nothing limits it, plus its start and end margins when
 * includeMargins is set.
 */
fun View.measureWidth(includeMargins: Boolean = false): Float {
    // This runs a real measure pass, replacing the view's previous measured size.
    measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    // Margins count only when layoutParams is a MarginLayoutParams; otherwise they are 0. For
    // example, width 100 with margins 8 and 8 gives 116.
    val margins = (layoutParams as? ViewGroup.MarginLayoutParams)
        ?.takeIf { includeMargins }
        ?.let { it.marginStart + it.marginEnd } ?: 0
    return (measuredWidth + margins).toFloat()
}
