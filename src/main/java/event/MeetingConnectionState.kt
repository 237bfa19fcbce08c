package event

/**
 * State of the annotation peer connection as the meeting screens show it.
 */
enum class MeetingConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}
