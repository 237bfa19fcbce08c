/*
 * Raises a MEETING_COMPLETED meeting error through the owner, passing the given reason through
 * unchanged.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import net.evvotec.anymeeting.janus.data.model.errors.MeetingError

internal class SocketConnectionImplObserveMeetingEvents4(
    private val owner: SocketConnectionImpl
) {

    suspend fun invoke(reason: String) {
        // Unlike the ENDING state path, no meeting state is attached to this error.
        owner.emitMeetingError(
            MeetingError.Type.MEETING_COMPLETED,
            reason = reason
        )
    }
}
