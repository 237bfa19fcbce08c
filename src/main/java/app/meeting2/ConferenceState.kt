/*
 * Lists the connection stages that the meeting screens react to.
 */
package app.meeting2

/** The meeting connection's state as the UI sees it; ConferenceStateMapper maps MeetingState onto it. */
enum class ConferenceState {
    IDLE,
    CONNECTING,
    CONNECTED,
    ENDING,
    ERROR,
    CLOSED
}
