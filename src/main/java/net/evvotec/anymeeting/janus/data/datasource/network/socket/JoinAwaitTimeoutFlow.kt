/*
 * Waits a fixed time, then logs a warning and reports a locked-meeting error through the
 * connection, without emitting any value.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.data.model.errors.MeetingError

@Suppress("MagicNumber")
internal suspend fun FlowCollector<Unit>.joinAwaitTimeout(connection: SocketConnectionImpl) {
    // The delay is in milliseconds, so this is five minutes; cancelling the collecting coroutine
    // first skips the error.
    delay(300000L)
    connection.logger.w("Join await timeout. Stop waiting")
    connection.emitMeetingError(MeetingError.Type.MEETING_LOCKED)
}
