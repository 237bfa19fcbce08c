/*
 * Emits HOST_INACTIVE as the meeting-ending reason and ignores the event string it is given.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import net.evvotec.anymeeting.janus.data.model.errors.EndingMeetingReason

private suspend fun SocketConnectionImpl.emitEndingReason(event: String) {
    endingReasons.emit(EndingMeetingReason.HOST_INACTIVE)
}
