/*
 * Holds serializable text that becomes a String only once a Context is supplied, coming from a
 * literal or from a string, plural or string-array resource. resolve picks the branch by the
 * concrete subtype. Format arguments that are themselves wrappers are resolved first, recursively.
 */
package net.evvotec.anymeeting.extensions.ui.resources

import android.content.Context
import java.io.Serializable

abstract class StringWrapper : Serializable {
    fun resolve(context: Context?): String {
        // A null context gives an empty string for every subtype.
        return if (context == null) {
            ""
        } else {
            when (this) {
                is StringResourceWrapper -> {
                    context.getString(
                        resId,
                        *parseArgs(context, *formatArgs)
                    )
                }

                is StringObjectWrapper -> {
                    string
                }

                is StringQuantityResourceWrapper -> {
                    context.resources.getQuantityString(
                        pluralResId,
                        quantity,
                        *parseArgs(context, *formatArgs)
                    )
                }

                is StringArrayElementResourceWrapper -> {
                    // A position outside the array gives an empty string rather than throwing.
                    context.resources.getStringArray(arrayResId).getOrNull(position) ?: ""
                }

                else -> {
                    // Any other subclass throws here.
                    throw IllegalArgumentException("Unknown resource $this")
                }
            }
        }
    }

    private fun parseArgs(context: Context, vararg args: Any) = args.map { arg ->
        when (arg) {
            is StringWrapper -> arg.resolve(context)
            else -> arg
        }
    }.toTypedArray()
}
