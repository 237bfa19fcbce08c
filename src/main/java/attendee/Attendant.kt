/*
 * Holds one meeting participant's profile, media and connection state as a serializable record,
 * with var flags for state that changes during the meeting. Identity is the attendant id alone:
 * equality and hashing ignore every other field, so updating the flags leaves an instance's place
 * in hash-based collections unchanged. The companion copy rebuilds a record under a new id, and
 * the video feed id is derived lazily from the id string.
 */
package attendee

import kotlinx.serialization.Serializable
import janus.model.meeting.DevicePermissions

@Serializable
class Attendant(
    val attendantId: String,
    val attendantLoginId: String? = null,
    val email: String? = null,
    val attendeeType: String? = null,
    var screenName: String? = null,
    val location: String? = null,
    var imageURL: String? = null,
    var isIdle: Boolean = false,
    var isSelfMuted: Boolean = true,
    var isTalking: Boolean = false,
    val isTrusted: Boolean = false,
    val isExternal: Boolean = false,
    val isBroadcastingVideo: Boolean = false,
    var isVideoMuted: Boolean = true,
    val isPhoneUser: Boolean = false,
    val hasVideo: Boolean = false,
    val isFileShare: Boolean = false,
    val isMobileAppUser: Boolean = false,
    val supportsMeetingPrivateChat: Boolean = false,
    val devicePermissions: DevicePermissions,
    // The connection information for the attendant
    var connectivity: AttendantConnectivity,
    val supportsE2EE: Boolean? = false,
    var hasScreenVideo: Boolean? = false,
    // Set by the node for attendees that are not shown (they get no video tile)
    val isHidden: Boolean = false
) {

    /**
     * Declared in the class body, so it is not a constructor argument and withAttendantId does not
     * carry it over.
     */
    var screenShareType: ContentType? = null
    /**
     * Starts false and can only be turned on through markAsCurrentUser; nothing in this class
     * turns it off again.
     */
    var isCurrentUser: Boolean = false
        private set
    /**
     * An explicit assignment takes precedence over the parsed value, because a non-null value is
     * never parsed again.
     */
    var videoFeedId: Long? = null
        get() {
            // parsed from the attendant id and cached while it parses to a number
            if (field == null) {
                field = attendantId.toLongOrNull()
            }
            return field
        }

    companion object {
        /**
         * Copies every constructor argument from a except the id, which is replaced, and the audio
         * flags, which are reset to self-muted and not talking; body state such as
         * screenShareType, isCurrentUser and a cached videoFeedId starts from its defaults.
         */
        fun withAttendantId(a: Attendant, attendantId: String) = Attendant(
            attendantId = attendantId,
            attendantLoginId = a.attendantLoginId,
            email = a.email,
            attendeeType = a.attendeeType,
            screenName = a.screenName,
            location = a.location,
            imageURL = a.imageURL,
            isIdle = a.isIdle,
            isSelfMuted = true,
            isTalking = false,
            isTrusted = a.isTrusted,
            isExternal = a.isExternal,
            isBroadcastingVideo = a.isBroadcastingVideo,
            isVideoMuted = a.isVideoMuted,
            isPhoneUser = a.isPhoneUser,
            hasVideo = a.hasVideo,
            isFileShare = a.isFileShare,
            isMobileAppUser = a.isMobileAppUser,
            supportsMeetingPrivateChat = a.supportsMeetingPrivateChat,
            devicePermissions = a.devicePermissions,
            connectivity = a.connectivity,
            supportsE2EE = a.supportsE2EE,
            hasScreenVideo = a.hasScreenVideo,
            isHidden = a.isHidden
        )
    }

    fun markAsCurrentUser() {
        this.isCurrentUser = true
    }

    /**
     * Needs both flags, so a participant marked as talking while self-muted yields false.
     */
    fun isUnmutedTalking(): Boolean {
        return this.isTalking && !this.isSelfMuted
    }

    fun isConnected(): Boolean {
        // Delegates to connectivity, so the answer follows whatever that object currently reports.
        return this.connectivity.isConnected
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares exact runtime classes, so null or any other type returns false before the id is
        // checked.
        if (javaClass != other?.javaClass) return false

        other as Attendant

        if (attendantId != other.attendantId) return false

        return true
    }

    /**
     * Hashing on attendantId alone keeps hashCode consistent with equals.
     */
    override fun hashCode(): Int {
        return attendantId.hashCode()
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("Attendant(attendantId=").append(attendantId)
        sb.append(", attendantLoginId=").append(attendantLoginId)
        sb.append(", email=").append(email)
        sb.append(", attendeeType=").append(attendeeType)
        sb.append(", screenName=").append(screenName)
        sb.append(", location=").append(location)
        sb.append(", imageURL=").append(imageURL)
        sb.append(", isIdle=").append(isIdle)
        sb.append(", isSelfMuted=").append(isSelfMuted)
        sb.append(", isTalking=").append(isTalking)
        sb.append(", isTrusted=").append(isTrusted)
        sb.append(", isExternal=").append(isExternal)
        sb.append(", isBroadcastingVideo=").append(isBroadcastingVideo)
        sb.append(", isVideoMuted=").append(isVideoMuted)
        sb.append(", isPhoneUser=").append(isPhoneUser)
        sb.append(", hasVideo=").append(hasVideo)
        sb.append(", hasAudio=").append(isFileShare)
        sb.append(", isMobileAppUser=").append(isMobileAppUser)
        sb.append(", supportsMeetingPrivateChat=").append(
            supportsMeetingPrivateChat
        )
        sb.append(", devicePermissions=").append(devicePermissions)
        sb.append(", connectivity=").append(connectivity)
        sb.append(", supportsE2EE=").append(supportsE2EE)
        sb.append(", hasScreenVideo=").append(hasScreenVideo)
        sb.append(')')
        return sb.toString()
    }



}
