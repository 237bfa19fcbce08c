/*
 * Lists the stages of the meeting's call as reported by the system call connection.
 */
package app.meeting2

/** The meeting's call as the system's call connection sees it. */
enum class CallState {
    STARTING,
    ACTIVE,
    ON_HOLD,
    FINISHED
}
