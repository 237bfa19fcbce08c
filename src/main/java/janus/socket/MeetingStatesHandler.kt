/*
 * Forwards each ConnectionState to the connection's onJanusStateChange, together with the scope
 * given at construction.
 */
package janus.socket

import app.janus.connection.ConnectionState
import kotlinx.coroutines.CoroutineScope

internal class MeetingStatesHandler(
  private val connection: SocketConnectionImpl,
  private val scope: CoroutineScope,
) : suspend (ConnectionState) -> Unit {
  override suspend fun invoke(p1: ConnectionState) {
    connection.onJanusStateChange(p1, scope)
  }
}
