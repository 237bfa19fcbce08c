/*
 * Resolves a text and parses it as HTML into styled text only when the html flag is set.
 */
package app.text2

import android.content.Context
import android.text.Html

class ConditionalHtmlText(
    private val source: ResourceText2,
    private val html: Boolean,
) {

    fun resolve(context: Context?): CharSequence {
        return if (html) {
            // Flag 0 selects legacy HTML parsing, with no image getter or tag handler.
            Html.fromHtml(source.resolve(context), 0, null, null)
        } else {
            source.resolve(context)
        }
    }
}
