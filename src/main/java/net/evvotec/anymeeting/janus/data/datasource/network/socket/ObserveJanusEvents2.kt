/*
 * Logs a Janus session-dead event and, when its non-null session id equals the stored one,
 * releases the session as timed out.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import janus.JanusEvent

private suspend fun SocketConnectionImpl.onJanusSessionDead(event: JanusEvent) {
    logger.e("Janus session dead, $event")
    if (event.sessionId != null && event.sessionId == janusSessionId.value) {
        releaseJanusSession(byTimeout = true)
    }
}
