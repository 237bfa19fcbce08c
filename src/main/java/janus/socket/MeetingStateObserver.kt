/*
 * Writes every received meeting state into the connection's state value, then reports only the
 * ENDING state as meeting event 4.
 */
package janus.socket

import app.janus.connection.MeetingState

/**
 * Mirrors meeting state and notifies observers about endings.
 */
class MeetingStateObserver(
    private val connection: SocketConnectionImpl,
) {
    suspend operator fun invoke(meetingState: MeetingState) {
        connection.connectionState.value = meetingState
        if (meetingState == MeetingState.ENDING) {
            connection.notifyMeetingEvent(4, connectionState = meetingState)
        }
    }
}
