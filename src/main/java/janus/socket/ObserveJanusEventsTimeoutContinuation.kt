/*
 * Logs a Janus session timeout and reconnects only when handleTimeoutValue accepts the event's
 * session id.
 */
package janus.socket

import app.janus.event.JanusEvent

internal suspend fun observeJanusEventsTimeout(socketConnection: SocketConnectionImpl, it: JanusEvent) {
    socketConnection.logger.e("Janus session timeout, $it")

    if (socketConnection.handleTimeoutValue(it.sessionId)) {
        socketConnection.reconnectJanus()
    }
}
