/*
 * Stores each incoming meeting state on the owner, and for ENDING also raises a MEETING_COMPLETED
 * meeting error that carries that state.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import net.evvotec.anymeeting.janus.data.model.connection.MeetingState
import net.evvotec.anymeeting.janus.data.model.errors.MeetingError

internal class SocketConnectionImplObserveMeetingEvents1(
    private val owner: SocketConnectionImpl
) {

    suspend fun invoke(state: MeetingState) {
        owner._meetingDataState.value = state
        // The state is written first, so the owner already holds ENDING when the completion error
        // is emitted.
        if (state == MeetingState.ENDING) {
            owner.emitMeetingError(
                MeetingError.Type.MEETING_COMPLETED,
                meetingState = state
            )
        }
    }
}
