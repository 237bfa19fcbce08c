package janus.socket

/**
 * Forwards raw string payloads as meeting events.
 */
class ForwardStringEventObserver(
    private val connection: SocketConnectionImpl,
) {
    suspend operator fun invoke(eventText: String) {
        // Uses code 4, the same code MeetingStateObserver sends for ENDING.
        connection.notifyMeetingEvent(4, message = eventText)
    }
}
