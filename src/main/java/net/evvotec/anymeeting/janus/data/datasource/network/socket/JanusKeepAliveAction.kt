/*
 * Keeps the Janus session alive by sending a keepalive request every 29 seconds while the
 * connection is started, and logs a keepalive failure before reconnecting Janus with its session.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first
import net.evvotec.anymeeting.janus.data.model.connection.ConnectionState
import requests.KeepAliveRequest
import responses.KeepAliveResponse

private suspend fun SocketConnectionImpl.janusKeepAliveLoop() {
    while (true) {
        // The loop checks for cancellation on each pass so it ends when its coroutine is
        // cancelled.
        coroutineContext.ensureActive()
        delay(29000)
        // Only ping Janus while the connection is started and a session exists
        if (connectionState.value == ConnectionState.STARTED) {
            // If there is no session id, the ping is skipped; first() suspends until a response
            // arrives, so the next 29-second wait starts only after that.
            sessionId.value?.let { id ->
                KeepAliveRequest(sessionId = id)
                    .sendRequest<KeepAliveResponse>(timeout = 10000L)
                    .first()
            }
        }
    }
}

private suspend fun SocketConnectionImpl.janusKeepAliveTimeoutAction(it: Throwable) {
    logger.e("Janus keepalive timeout", it)
    reconnectJanusOnly(withSession = true)
}
