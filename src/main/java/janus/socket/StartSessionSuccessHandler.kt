/*
 * Logs a successful session start, stores the returned data id in latencyFlow, which the error
 * handler clears to null, and then calls resetJanusAttempts.
 */
package janus.socket

import app.janus.event.JanusEventDataId

/**
 * Handles successful session start.
 */
class StartSessionSuccessHandler(
    private val socketConnection: SocketConnectionImpl,
) {
    suspend operator fun invoke(sessionInfo: JanusEventDataId) {
        socketConnection.logger.d("Session start success $sessionInfo")
        val sessionId = sessionInfo.data.id
        socketConnection.latencyFlow.value = sessionId
        socketConnection.resetJanusAttempts()
    }
}
