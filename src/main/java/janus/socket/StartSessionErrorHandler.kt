/*
 * Logs a failed session start, clears latencyFlow to null, then calls reconnectJanusAsync(true) on
 * the shared connection.
 */
package janus.socket

/**
 * Handles session start failures.
 */
class StartSessionErrorHandler(
    private val connection: SocketConnectionImpl,
) {
    suspend operator fun invoke(error: Throwable) {
        connection.logger.e("Session start fail", error)
        connection.latencyFlow.value = null
        connection.reconnectJanusAsync(true)
    }
}
