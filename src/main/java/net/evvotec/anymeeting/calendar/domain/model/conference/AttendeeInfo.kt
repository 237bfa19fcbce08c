/*
 * Holds one attendee as a serializable value whose identity is its email alone, and picks the name
 * to show, swapping in a localized phone-caller label for unnamed phone callers.
 */
package net.evvotec.anymeeting.calendar.domain.model.conference

import android.content.Context
import java.io.Serializable
import net.serverdata.newmeeting.R

data class AttendeeInfo(
    val email: String?,
    val name: String?,
    val isHost: Boolean = false,
    private val isPhoneCaller: Boolean = false
) : Serializable {

    // A phone caller is only treated as such while no name is known
    val isUnnamedPhoneCaller: Boolean
        get() = name == null && isPhoneCaller

    fun getDisplayName(context: Context?): String? {
        return if (isUnnamedPhoneCaller) {
            // Without a context this yields an empty string, so an unnamed caller never gets null
            // here.
            context?.getString(R.string.phone_caller_name) ?: ""
        } else {
            name
        }
    }

    /**
     * Name and flags are ignored, so entries sharing an email collapse in sets, and two null
     * emails compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AttendeeInfo

        if (email != other.email) return false

        return true
    }

    override fun hashCode(): Int {
        return email?.hashCode() ?: 0
    }
}
