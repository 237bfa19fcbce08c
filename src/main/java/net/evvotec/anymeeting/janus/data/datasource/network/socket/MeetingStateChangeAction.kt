/*
 * Logs a failed fetch of the initial payload and schedules a delayed reconnect.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

private suspend fun SocketConnectionImpl.onMeetingStateChangeAction(t: Throwable) {
    logger.e("Get initial payload failed", t)
    reconnectDelayed()
}
