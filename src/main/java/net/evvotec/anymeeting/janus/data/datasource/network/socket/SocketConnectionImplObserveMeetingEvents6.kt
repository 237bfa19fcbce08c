/*
 * Raises a MEETING_LOCKED_AND_DECLINED meeting error through the owner each time it is invoked.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import net.evvotec.anymeeting.janus.data.model.errors.MeetingError

internal class SocketConnectionImplObserveMeetingEvents6(
    private val owner: SocketConnectionImpl
) {

    suspend fun invoke(text: String) {
        // The incoming text is ignored, so the error carries no reason.
        owner.emitMeetingError(
            MeetingError.Type.MEETING_LOCKED_AND_DECLINED
        )
    }
}
