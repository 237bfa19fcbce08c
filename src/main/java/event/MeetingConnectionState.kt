/*
 * Three states, from no connection, through one being set up, to an established connection.
 */
package event

/**
 * The state of a peer connection as the meeting screens show it: the local media connection
 * (MeetingRepository maps the peer states onto it) and the annotation peer.
 */
enum class MeetingConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}
