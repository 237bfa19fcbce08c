/*
 * Reports a meeting ending by emitting LeaveReason.SINGLE_USER on responseEvents.
 */
package janus.socket

import errors.LeaveReason

internal suspend fun observeMeetingEndingEvents(socketConnection: SocketConnectionImpl) {
    socketConnection.responseEvents.emit(LeaveReason.SINGLE_USER)
}
