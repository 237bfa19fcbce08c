package event

/**
 * The state of the local media connection as the meeting screen shows it; MeetingRepository maps
 * the peer states onto it.
 */
enum class MeetingConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}
