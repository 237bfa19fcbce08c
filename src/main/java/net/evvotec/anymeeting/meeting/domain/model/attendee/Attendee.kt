/*
 * Describes one meeting participant's identity and role, plus live audio, video, connection and
 * screen-share state. Equality and hashing use only attendantId, attendantLoginId and email, so
 * two snapshots of the same person with different media state compare equal.
 */
package net.evvotec.anymeeting.meeting.domain.model.attendee

import app.model.attendee.ScreenShareType

data class Attendee(
    val attendantId: String,
    val attendantLoginId: String?,
    val email: String?,
    val displayName: String?,
    val avatarUrl: String?,
    val attendeeType: Type,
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
     * True only for a phone user whose display name is present but empty; a null name gives false.
     */
    val isUnnamedPhoneUser: Boolean
        get() = displayName?.isEmpty() == true && isPhoneUser


    /**
     * Status flags are ignored, so an updated copy of an attendee matches the old one in sets and
     * map keys.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Attendee

        if (attendantId != other.attendantId) return false
        if (attendantLoginId != other.attendantLoginId) return false
        if (email != other.email) return false

        return true
    }

    /**
     * Hashes the same three fields equals compares, keeping the equals and hashCode contract.
     */
    override fun hashCode(): Int {
        var result = attendantId.hashCode()
        result = 31 * result + (attendantLoginId?.hashCode() ?: 0)
        result = 31 * result + (email?.hashCode() ?: 0)
        return result
    }

    enum class Type {
        HOST,
        PRESENTER,
        ATTENDEE;
    }
}
