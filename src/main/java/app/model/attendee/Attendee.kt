/*
 * Holds one meeting participant's identity and live media and connection flags as an immutable
 * value. Equality and hashing use only the three identity fields, so two snapshots of the same
 * person with different talking, muting or sharing states compare equal, while toString prints
 * every field.
 */
package app.model.attendee

class Attendee(
    val attendantId: String,
    val attendantLoginId: String?,
    val email: String?,
    val displayName: String?,
    val avatarUrl: String?,
    val attendeeType: AttendeeType,
    val isCurrentUser: Boolean,
    val hasAudio: Boolean,
    val hasVideo: Boolean,
    val isTalking: Boolean,
    val isTrusted: Boolean,
    val isExternal: Boolean,
    val isAudioMuted: Boolean,
    val isBroadcastingVideo: Boolean,
    val isVideoMuted: Boolean,
    val isPhoneUser: Boolean,
    val isMobileAppUser: Boolean,
    val isConnected: Boolean,
    val supportsPrivateChat: Boolean,
    val screenShareType: ScreenShareType?
) {

    /**
     * True only when displayName is non-null and empty and the attendee is a phone user; a null
     * displayName gives false.
     */
    val isNamedPhoneUser: Boolean
        get() = displayName?.isEmpty() == true && isPhoneUser

    /**
     * Compares identity only: attendantId, attendantLoginId and email, where a null login or email
     * matches only another null. The javaClass check means a subclass instance never equals a
     * plain Attendee.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (javaClass != other?.javaClass) {
            return false
        }
        val that: Attendee = other as Attendee
        if (attendantId != that.attendantId) {
            return false
        }
        if (attendantLoginId != that.attendantLoginId) {
            return false
        }
        return email == that.email
    }

    /**
     * Mixes the same three fields as equals with the usual 31 multiplier, counting null as 0, so
     * attendees that are equal hash alike.
     */
    override fun hashCode(): Int {
        var result: Int = attendantId.hashCode()
        result = 31 * result + (attendantLoginId?.hashCode() ?: 0)
        result = 31 * result + (email?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists every field, including the state flags that equals ignores.
     */
    override fun toString(): String {
        return StringBuilder("Attendee(")
            .append("attendantId=").append(attendantId)
            .append(", attendantLoginId=").append(attendantLoginId)
            .append(", email=").append(email)
            .append(", displayName=").append(displayName)
            .append(", avatarUrl=").append(avatarUrl)
            .append(", attendeeType=").append(attendeeType)
            .append(", isCurrentUser=").append(isCurrentUser)
            .append(", hasAudio=").append(hasAudio)
            .append(", hasVideo=").append(hasVideo)
            .append(", isTalking=").append(isTalking)
            .append(", isTrusted=").append(isTrusted)
            .append(", isExternal=").append(isExternal)
            .append(", isAudioMuted=").append(isAudioMuted)
            .append(", isBroadcastingVideo=").append(isBroadcastingVideo)
            .append(", isVideoMuted=").append(isVideoMuted)
            .append(", isPhoneUser=").append(isPhoneUser)
            .append(", isMobileAppUser=").append(isMobileAppUser)
            .append(", isConnected=").append(isConnected)
            .append(", supportsPrivateChat=").append(supportsPrivateChat)
            .append(", screenShareType=").append(screenShareType)
            .append(')')
            .toString()
    }
}
