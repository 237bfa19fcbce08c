/*
 * Lists the session statuses that the join flow checks before it lets the user into a meeting.
 */
package app.meeting2

/**
 * The meeting's session status as the join flow reads it. MeetingMapper.toJoinParams sets it from
 * the meeting info: locked, started (session status 2, 3, 4 give COMPLETED, ARCHIVED, CANCELLED,
 * any other STARTED) or not started (INITIAL).
 */
enum class MeetingStatus {
    STARTED,
    /**
     * INITIAL marks a meeting that has not started yet; it is not a default value.
     */
    INITIAL,
    COMPLETED,
    ARCHIVED,
    CANCELLED,
    LOCKED
}
