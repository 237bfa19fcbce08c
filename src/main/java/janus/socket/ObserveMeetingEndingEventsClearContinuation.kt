/*
 * Emits null on the connection's responseEvents flow, meaning no leave reason.
 */
package janus.socket

suspend fun observeMeetingEndingEventsClear(socketConnection: SocketConnectionImpl) {
    socketConnection.responseEvents.emit(null)
}
