package ui

import android.widget.TextView
import app.text2.ResourceText2
import com.google.android.material.textfield.TextInputLayout

/** Shows the text resolved against the view's context; null empties the view. */
fun TextView.setResourceText(text: ResourceText2?) {
    this.text = text?.resolve(context)
}

/** Shows the error resolved against the layout's context; null clears the error. */
fun TextInputLayout.setErrorResourceText(text: ResourceText2?) {
    error = text?.resolve(context)
}
