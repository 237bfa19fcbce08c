/*
 * Saves the id from a successful session-start response as the current session, then resets
 * messages.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import responses.StartSessionResponse

private fun SocketConnectionImpl.onJanusSessionStarted(it: StartSessionResponse) {
    logger.d("Session start success ${it}")
    sessionId.value = it.data.id
    resetMessages()
}
