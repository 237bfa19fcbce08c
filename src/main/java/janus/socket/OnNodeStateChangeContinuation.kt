/*
 * On a node state change, fetches the node socket and resends undelivered messages through it.
 */
package janus.socket

internal suspend fun onNodeStateChange(socketConnection: SocketConnectionImpl) {
    val socket = socketConnection.getNodeSocket()
    socketConnection.resendUndelivered(socket)
}
