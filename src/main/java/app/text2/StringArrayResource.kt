/*
 * Loads the whole string array for a stored id and needs a non-null context.
 */
package app.text2

import android.content.Context

class StringArrayResource(private val resId: Int) {

    fun resolve(context: Context): Array<String> {
        return context.resources.getStringArray(resId)
    }
}
