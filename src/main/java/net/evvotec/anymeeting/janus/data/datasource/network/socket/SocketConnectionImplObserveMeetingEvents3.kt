/*
 * Turns a meeting-full event into a MEETING_FULL meeting error raised through the owner, using the
 * event's string form as reason.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import net.evvotec.anymeeting.janus.data.model.errors.MeetingError
import capacity.MeetingFullEvent

internal class SocketConnectionImplObserveMeetingEvents3(
    private val owner: SocketConnectionImpl
) {

    suspend fun invoke(event: MeetingFullEvent?) {
        // A null event yields the reason "null" instead of failing.
        owner.emitMeetingError(
            MeetingError.Type.MEETING_FULL,
            reason = event.toString()
        )
    }
}
