/*
 * Turns a kick notice into a KICKED_FROM_MEETING meeting error raised through the owner, with the
 * kick reason as the error's reason.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import net.evvotec.anymeeting.janus.data.model.errors.MeetingError

internal class SocketConnectionImplObserveMeetingEvents7(
    private val owner: SocketConnectionImpl
) {

    suspend fun invoke(kickReason: String) {
        owner.emitMeetingError(
            MeetingError.Type.KICKED_FROM_MEETING,
            reason = kickReason
        )
    }
}
