/*
 * Handles a dead Janus session event by logging it, then clearing the stored session and
 * reconnecting.
 */
package janus.socket

import app.janus.event.JanusEvent

internal suspend fun observeJanusEventsDead(socketConnection: SocketConnectionImpl, it: JanusEvent) {
    socketConnection.logger.e("Janus session dead, $it")

    val currentSessionId = socketConnection.latencyFlow.value
    // A null id or an id from another session skips the reconnect.
    if (it.sessionId != null && it.sessionId == currentSessionId) {
        socketConnection.latencyFlow.value = null
        socketConnection.reconnectJanus()
    }
}
