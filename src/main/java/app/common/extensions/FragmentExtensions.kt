/*
 * isInMultiWindow gives false, not null, when activity is null, because the null it gets is not
 * equal to true.
 */
package app.common.extensions

import android.widget.TextView
import androidx.fragment.app.Fragment
import app.text2.ResourceText2

/** Whether the fragment's activity shares the screen with another app. */
fun Fragment.isInMultiWindow(): Boolean = activity?.isInMultiWindowMode == true

/** Shows the text, resolved against the view's context. */
fun applyTo(view: TextView, text: ResourceText2) {
    view.text = text.resolve(view.context)
}
