/*
 * Handles a Janus state change by passing the Janus socket to reconnectSocket.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

private suspend fun SocketConnectionImpl.onJanusStateChangeAction() {
    val socket = janusSocket
    reconnectSocket(socket)
}
