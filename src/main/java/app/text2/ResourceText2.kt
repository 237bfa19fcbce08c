/*
 * Turns a sealed family of text descriptions into strings through Android resources: literal
 * strings, formatted string resources, plurals and entries of string arrays. Format arguments that
 * are themselves texts are resolved first.
 */
package app.text2

import android.content.Context

sealed class ResourceText2 {

    fun resolve(context: Context?): String {
        // A null context yields an empty string for every subtype, plain text included.
        if (context == null) {
            return ""
        }
        when (this) {
            is ResourceText -> return context.getString(id, *resolveArgs(context, *args))
            is PlainText -> return string
            is PluralResourceText -> return context.resources.getQuantityString(
                id,
                quantity,
                *resolveArgs(context, *args),
            )
            is IndexedStringArrayText -> return context.resources.getStringArray(resId)
                .getOrNull(index).orEmpty()
            else -> throw IllegalArgumentException("Unknown resource $this")
        }
    }

    // Nested texts among the format arguments are resolved to strings first
    private fun resolveArgs(context: Context, vararg args: Any?): Array<Any?> {
        return args.map { if (it is ResourceText2) it.resolve(context) else it }.toTypedArray()
    }
}
