/*
 * On a node state change, the node socket is reconnected; on a node timeout, the code waits 20
 * seconds and then disconnects the Janus socket.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import kotlinx.coroutines.delay

private suspend fun SocketConnectionImpl.onNodeStateChangeAction() {
    val socket = nodeSocket
    reconnectSocket(socket)
}

private suspend fun SocketConnectionImpl.onNodeStateTimeoutAction() {
    delay(20000)
    janusSocket.disconnect()
}
