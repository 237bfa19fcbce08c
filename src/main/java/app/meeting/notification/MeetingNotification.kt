/*
 * Describes one meeting notification as a type, an untyped payload, optional clickable view ids
 * and a remove flag, with equality written by hand because a data class compares array fields by
 * identity.
 */
package app.meeting.notification

data class MeetingNotification(
	val type: NotificationType,
	val data: Any? = null,
	val clickableViews: Array<Int>? = null,
	val remove: Boolean = false
) {
	// Only type and data take part in equality and hashing.
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false

		other as MeetingNotification

		if (type != other.type) return false
		if (data != other.data) return false

		return true
	}

	override fun hashCode(): Int {
		var result = type.hashCode()
		// The hash is 31 times the type hash plus the data hash, with null data counting as 0.
		result = 31 * result + (data?.hashCode() ?: 0)
		return result
	}

	enum class NotificationType {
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
}
