package janus.socket

internal class MeetingEndingEventsCollector(private val connection: SocketConnectionImpl) {
    /**
     * The event text is ignored; emitting null on responseEvents is the only signal that the
     * meeting ended.
     */
    suspend operator fun invoke(event: String?) {
        connection.responseEvents.emit(value = null)
    }
}
