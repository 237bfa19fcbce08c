package app.call.config

/**
 * Immutable snapshot of one attendee; handleId and avatarUrl may be null, every other field is
 * always set.
 */
class Participant(
    private val isHost: Boolean,
    private val handleId: Long?,
    private val attendeeId: Long,
    private val userEmail: String,
    private val displayName: String,
    private val sessionId: Long,
    private val avatarUrl: String?,
) {
    fun getAttendeeId() = attendeeId
    fun getHandleId() = handleId
    fun getSessionId() = sessionId
    fun getDisplayName() = displayName
    fun getUserEmail() = userEmail
    fun getAvatarUrl() = avatarUrl
    fun isHost() = isHost
}
