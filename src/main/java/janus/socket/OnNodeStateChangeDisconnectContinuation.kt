/*
 * Waits, then fetches the Janus socket and disconnects it.
 */
package janus.socket

import kotlinx.coroutines.delay

private suspend fun onNodeStateChangeDisconnect(socketConnection: SocketConnectionImpl) {
    // 20000 ms is 20 seconds, and cancelling the coroutine during this wait skips the disconnect.
    delay(20000L)
    val janusSocket = socketConnection.getJanusSocket()
    janusSocket.disconnect()
}
