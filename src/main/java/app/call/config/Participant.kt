package app.call.config

/**
 * Immutable snapshot of one attendee; handleId and videoRoomPin may be null, every other field is
 * always set.
 */
class Participant(
    val isHost: Boolean,
    val handleId: Long?,
    val attendeeId: Long,
    val userEmail: String,
    val displayName: String,
    val sessionId: Long,
    val videoRoomPin: String?,
) {
}
