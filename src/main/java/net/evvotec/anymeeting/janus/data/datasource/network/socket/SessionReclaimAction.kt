/*
 * Handles both results of reclaiming a Janus session: success emits the response code on codeFlow,
 * and failure triggers a reconnect.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import responses.ReclaimSessionResponse

private suspend fun SocketConnectionImpl.reclaimJanusSessionAction(response: ReclaimSessionResponse) {
    logger.d("Session reclaimed ${response.session}")
    codeFlow.emit(response.code)
}

private suspend fun SocketConnectionImpl.reclaimJanusSessionFailedAction(t: Throwable) {
    logger.e("Session reclaim failed", t)
    // Unlike the keepalive timeout path, this call also passes withJanus = true.
    reconnectJanusOnly(withSession = true, withJanus = true)
}
