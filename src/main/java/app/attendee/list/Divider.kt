/*
 * Describes a divider row in the attendee list by its title resource and whether it shows an
 * options button.
 */
package app.attendee.list

import androidx.annotation.StringRes
import net.serverdata.newmeeting.R

/**
 * A divider item in the attendee list. [title] is the string resource of the divider text.
 */
class Divider(
    @StringRes val title: Int,
    val hasOptionsButton: Boolean
) {
    /**
     * With no arguments, this builds the requests separator with the options button shown.
     */
    constructor() : this(R.string.attendee_list_requests_separator, true)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Divider
        if (title != other.title) return false
        return hasOptionsButton == other.hasOptionsButton
    }

    /**
     * Only title feeds the hash, which stays consistent with equals; dividers that differ only in
     * hasOptionsButton share a hash.
     */
    override fun hashCode(): Int {
        return title
    }

    override fun toString(): String {
        return buildString {
            append("Divider(title=").append(title).append(", hasOptionsButton=")
                .append(hasOptionsButton).append(')')
        }
    }
}
