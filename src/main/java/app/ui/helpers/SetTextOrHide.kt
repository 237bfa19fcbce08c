/*
 * Sets a TextView's text from a ResourceText2, or hides the view when the text is null.
 */
package app.ui.helpers

import android.view.View
import android.widget.TextView
import app.text2.ResourceText2

/** Shows [text] resolved against the view's context, or hides the view when there is none. */
fun TextView.setTextOrHide(text: ResourceText2?) {
    // GONE frees the view's space. The old text is kept while it is hidden.
    if (text == null) {
        visibility = View.GONE
    } else {
        this.text = text.resolve(context)
        visibility = View.VISIBLE
    }
}
