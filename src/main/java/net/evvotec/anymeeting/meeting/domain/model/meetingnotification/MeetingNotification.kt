/*
 * Carries one notification event: its type, an untyped payload, optional clickable view ids and a
 * remove flag. Equality and hashing use only type and data, so events that differ only in
 * clickableViews or remove compare equal.
 */
package net.evvotec.anymeeting.meeting.domain.model.meetingnotification

class MeetingNotification(
    val type: Type,
    val data: Any? = null,
    val clickableViews: Array<Int?>? = null,
    val remove: Boolean = false
) {

    enum class Type {
        SECURITY_RESTRICTIONS,
        SCREENSHARE_STARTED,
        SCREENSHARE_ENDED,
        SCREENSHARE_INTERRUPTED_NETWORK,
        SCREENSHARE_INTERRUPTED_RECORDING,
        ATTENDEE_LIST_CHANGE,
        ANNOTATION,
        MUTE_STATE,
        LOCK,
        RECORDING,
        E2EE_DISABLED,
        JOIN_REQUEST,
        VOLUME,
        VIDEO_MODE,
        PAGINATION,
        ERROR,
        CHAT_MESSAGE,
        CLEAR_CHAT_MESSAGE,
        PRIVATE_CHAT_MESSAGE_ERROR,
        MESSAGE_TO_WAITING_ROOM,
        FORCE_VIDEO_MUTE,
        OTHER
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as MeetingNotification

        return type == other.type && data == other.data
    }

    /**
     * Combines the same two fields that equals uses, so equal notifications share a hash; null
     * data contributes 0.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    /**
     * contentToString lists the array's elements, whereas the array's own toString shows only its
     * identity.
     */
    override fun toString(): String =
        "MeetingNotification(type=$type, data=$data, clickableViews=${clickableViews?.contentToString()}, remove=$remove)"
}
