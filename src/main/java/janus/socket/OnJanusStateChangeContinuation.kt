/*
 * On a Janus state change, fetches the Janus socket and resends undelivered messages through it.
 */
package janus.socket

internal suspend fun onJanusStateChange(socketConnection: SocketConnectionImpl) {
    val socket = socketConnection.getJanusSocket()
    socketConnection.resendUndelivered(socket)
}
