/*
 * Reports a meeting ending by emitting LeaveReason.HOST_INACTIVE on responseEvents.
 */
package janus.socket

import errors.LeaveReason

suspend fun observeMeetingEndingEventsHostInactive(socketConnection: SocketConnectionImpl) {
    socketConnection.responseEvents.emit(LeaveReason.HOST_INACTIVE)
}
