package janus.socket

/**
 * Handles forced close by notifying observers.
 */
class ForceCloseHandler(
    private val connection: SocketConnectionImpl,
) {
    suspend operator fun invoke(unused: String) {
        // The string argument is ignored; only code 2 is sent, the same code StreamStateObserver
        // sends when join requests are disallowed.
        connection.notifyMeetingEvent(2)
    }
}
