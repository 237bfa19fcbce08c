package net.evvotec.anymeeting.janus.data.datasource.network.socket

import net.evvotec.anymeeting.janus.data.model.errors.MeetingError
import access.AccessResponse

internal class SocketConnectionImplObserveMeetingEvents5(
    private val owner: SocketConnectionImpl
) {

    // An accepted request marks the user as connected; a declined one ends with an error.
    suspend fun invoke(status: AccessResponse) {
        // Only an accepted reply sets the connected flag, and it is never reset to false here.
        if (status.isAccepted()) {
            owner._firstUserConnectedToMeetingStateFlow.value = true
        } else {
            owner.emitMeetingError(
                MeetingError.Type.MEETING_LOCKED_AND_DECLINED
            )
        }
    }
}
