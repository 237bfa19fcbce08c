/*
 * Logs a failed session start as an error, then restarts the Janus session, passing true for both
 * restart flags.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import kotlinx.coroutines.flow.FlowCollector

class JanusSessionStartFailureHandler(private val connection: SocketConnectionImpl) {
    suspend operator fun invoke(collector: FlowCollector<*>, error: Throwable) {
        connection.logger.e("Session start fail", error)
        connection.restartJanusSession(true, true)
    }
}
