/*
 * Replaces only the top padding with a dimension resource.
 */
package app.ui.helpers

import android.view.View
import androidx.annotation.DimenRes

/** Sets the top padding to a dimension resource, keeping the other sides. */
fun View.applyTopPadding(@DimenRes top: Int) {
    // The dimension is converted to whole pixels. Left and right are passed as absolute sides, not
    // start and end.
    setPadding(paddingLeft, resources.getDimensionPixelSize(top), paddingRight, paddingBottom)
}
