/*
 * Handles a keep-alive timeout by logging the error and starting an asynchronous Janus reconnect;
 * the collector is not used.
 */
package janus.socket

import kotlinx.coroutines.flow.FlowCollector

internal class JanusKeepAliveTimeoutHandler(private val connection: SocketConnectionImpl) {
    suspend operator fun invoke(collector: FlowCollector<*>, error: Throwable) {
        connection.logger.e("Janus keepalive timeout", error)
        connection.reconnectJanusAsync(true)
    }
}
