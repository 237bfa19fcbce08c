/*
 * Two extension functions that resolve a ResourceText2 against the view's own context when
 * assigning it.
 */
package ui

import android.widget.TextView
import app.text2.ResourceText2
import com.google.android.material.textfield.TextInputLayout

/** Shows the resolved text; null clears it. */
fun TextView.setResourceText(text: ResourceText2?) {
    this.text = text?.resolve(context)
}

/** Shows the resolved error under the field; null clears the error. */
fun TextInputLayout.setErrorResourceText(text: ResourceText2?) {
    error = text?.resolve(context)
}
