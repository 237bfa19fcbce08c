/*
 * Turns an incoming text into a USER_ALREADY_EXISTS meeting error raised through the owner.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import net.evvotec.anymeeting.janus.data.model.errors.MeetingError

internal class SocketConnectionImplObserveMeetingEvents2(
    private val owner: SocketConnectionImpl
) {

    suspend fun invoke(text: String?) {
        // For a null text, toString gives the reason "null", so the reason is never null.
        owner.emitMeetingError(
            MeetingError.Type.USER_ALREADY_EXISTS,
            reason = text.toString()
        )
    }
}
