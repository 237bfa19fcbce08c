/*
 * Logs a Janus session-timeout event and releases the session only when the event's session id is
 * the current one.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import janus.JanusEvent

private suspend fun SocketConnectionImpl.onJanusSessionTimeout(event: JanusEvent) {
    logger.e("Janus session timeout, $event")
    if (isCurrentSession(event.sessionId)) {
        releaseJanusSession()
    }
}
