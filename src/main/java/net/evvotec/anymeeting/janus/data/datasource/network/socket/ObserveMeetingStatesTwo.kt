/*
 * Passes a connection state and the caller's scope straight to the connection's Janus state
 * handler, with no logic of its own.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import kotlinx.coroutines.CoroutineScope
import net.evvotec.anymeeting.janus.data.model.connection.ConnectionState

internal suspend fun observeMeetingStatesTwo(
    connection: SocketConnectionImpl,
    state: ConnectionState,
    scope: CoroutineScope
) {
    connection.onJanusStateChange(state, scope)
}
