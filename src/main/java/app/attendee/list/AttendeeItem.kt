/*
 * Holds one attendee row's state for the attendee list: identity, name, email, avatar and a set of
 * media, role and connection flags. Equality and hashing cover every constructor field, including
 * the private email and isExternal, so two items match only when all of that state matches.
 * getDisplayName swaps in a localized phone-caller label for phone users without a name. The
 * companion copy rebuilds an item with handRaised forced to true, which AttendeeListLiveData uses
 * for attendees in the raised-hand queue.
 */
package app.attendee.list

import android.content.Context
import net.serverdata.newmeeting.R

/**
 * handRaised is nullable, so null, false and true are three distinct states for equals, hashCode
 * and toString.
 */
class AttendeeItem(
    val id: String,
    val name: String,
    private val email: String?,
    val avatar: String?,
    val isAudioMuted: Boolean,
    val isVideoMuted: Boolean,
    val isSharingScreen: Boolean,
    val isTalking: Boolean,
    val isHost: Boolean,
    val isCurrentUser: Boolean,
    val isPhoneUser: Boolean,
    val isMobileAppUser: Boolean,
    val isConnected: Boolean,
    val isTrusted: Boolean,
    private val isExternal: Boolean,
    val handRaised: Boolean?
) {
    /**
     * Uses the phone caller string only when hasPhoneUserDefaultName is true; in that case a null
     * context gives an empty string. In every other case name is returned as is, even when it is
     * empty.
     */
    fun getDisplayName(context: Context?): String {
        return if (hasPhoneUserDefaultName()) {
            context?.getString(R.string.phone_caller_name) ?: ""
        } else {
            name
        }
    }

    /**
     * True only for phone users whose name is empty; a named phone user, or an unnamed non-phone
     * user, gives false.
     */
    fun hasPhoneUserDefaultName() = name.isEmpty() && isPhoneUser

    /**
     * Checks identity, then type, then every field in constructor order; a field added to the
     * constructor must also be added here and in hashCode to keep the two consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AttendeeItem) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (email != other.email) return false
        if (avatar != other.avatar) return false
        if (isAudioMuted != other.isAudioMuted) return false
        if (isVideoMuted != other.isVideoMuted) return false
        if (isSharingScreen != other.isSharingScreen) return false
        if (isTalking != other.isTalking) return false
        if (isHost != other.isHost) return false
        if (isCurrentUser != other.isCurrentUser) return false
        if (isPhoneUser != other.isPhoneUser) return false
        if (isMobileAppUser != other.isMobileAppUser) return false
        if (isConnected != other.isConnected) return false
        if (isTrusted != other.isTrusted) return false
        if (isExternal != other.isExternal) return false
        if (handRaised != other.handRaised) return false

        return true
    }

    /**
     * Folds each field in as result = 31 * result + fieldHash, with nulls as 0 and booleans as 1
     * or 0; for example a running value h followed by isHost true and isCurrentUser false gives
     * (31 * h + 1) * 31 + 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (avatar?.hashCode() ?: 0)
        result = 31 * result + (if (isAudioMuted) 1 else 0)
        result = 31 * result + (if (isVideoMuted) 1 else 0)
        result = 31 * result + (if (isSharingScreen) 1 else 0)
        result = 31 * result + (if (isTalking) 1 else 0)
        result = 31 * result + (if (isHost) 1 else 0)
        result = 31 * result + (if (isCurrentUser) 1 else 0)
        result = 31 * result + (if (isPhoneUser) 1 else 0)
        result = 31 * result + (if (isMobileAppUser) 1 else 0)
        result = 31 * result + (if (isConnected) 1 else 0)
        result = 31 * result + (if (isTrusted) 1 else 0)
        result = 31 * result + (if (isExternal) 1 else 0)
        // A null handRaised hashes to 0, which differs from the hash of false.
        result = 31 * result + (handRaised?.hashCode() ?: 0)
        return result
    }

    /**
     * The output includes the private email and isExternal along with every other field.
     */
    override fun toString(): String {
        return buildString {
            append("AttendeeItem(id=").append(id).append(", name=").append(name)
                .append(", email=").append(email).append(", avatar=").append(
                    avatar
                ).append(", isAudioMuted=").append(isAudioMuted).append(", isVideoMuted=").append(
                    isVideoMuted
                ).append(", isSharingScreen=").append(isSharingScreen).append(
                    ", isTalking="
                ).append(isTalking).append(", isHost=").append(isHost).append(
                    ", isCurrentUser="
                ).append(isCurrentUser).append(", isPhoneUser=").append(isPhoneUser).append(
                    ", isMobileAppUser="
                ).append(isMobileAppUser).append(", isConnected=").append(isConnected).append(
                    ", isTrusted="
                ).append(isTrusted).append(", isExternal=").append(isExternal).append(
                    ", handRaised="
                ).append(handRaised).append(')')
        }
    }

    companion object {
        /**
         * Copies every field except handRaised, which is always set to true whatever the source
         * item held.
         */
        @JvmStatic
        fun copy(item: AttendeeItem): AttendeeItem = AttendeeItem(
            item.id,
            item.name,
            item.email,
            item.avatar,
            item.isAudioMuted,
            item.isVideoMuted,
            item.isSharingScreen,
            item.isTalking,
            item.isHost,
            item.isCurrentUser,
            item.isPhoneUser,
            item.isMobileAppUser,
            item.isConnected,
            item.isTrusted,
            item.isExternal,
            true
        )
    }
}
