package janus.socket

internal class MeetingEndingEventsCollector(private val connection: SocketConnectionImpl) {
    /**
     * The event text is ignored; emitting null on responseEvents clears the leave reason given
     * before (the attendee is no longer alone).
     */
    suspend operator fun invoke(event: String?) {
        connection.responseEvents.emit(value = null)
    }
}
