package janus.socket

/**
 * Forwards meeting event payloads to registered observers.
 */
class MeetingStringEventForwarder(
    private val connection: SocketConnectionImpl,
) {
    suspend operator fun invoke(eventText: String?) {
        // A null eventText is forwarded as the text "null", not skipped.
        connection.notifyMeetingEvent(5, message = eventText.toString())
    }
}
