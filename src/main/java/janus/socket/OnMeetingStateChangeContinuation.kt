/*
 * Logs a failed initial payload fetch with its cause, then schedules a delayed reconnect.
 */
package janus.socket

internal suspend fun onMeetingStateChange(socketConnection: SocketConnectionImpl, throwable: Throwable) {
    socketConnection.logger.e("Get initial payload failed", throwable)
    socketConnection.reconnectDelayed()
}
