package janus.socket

import janus.model.meeting.MeetingFull

/**
 * Forwards full meeting data as a text meeting event.
 */
class ForwardedEventObserver(
    private val connection: SocketConnectionImpl,
) {
    suspend operator fun invoke(forwardedEvent: MeetingFull) {
        // The payload is the toString() form of MeetingFull, not a serialized JSON body.
        connection.notifyMeetingEvent(
            1,
            message = forwardedEvent.toString()
        )
    }
}
