/*
 * Forwards each ConnectionState to the connection's onBelmeVanStateChange, together with the scope
 * given at construction.
 */
package janus.socket

import app.janus.connection.ConnectionState
import kotlinx.coroutines.CoroutineScope

internal class MeetingStatesCollector(
  private val connection: SocketConnectionImpl,
  private val scope: CoroutineScope,
) : suspend (ConnectionState) -> Unit {
  override suspend fun invoke(value: ConnectionState) {
    connection.onBelmeVanStateChange(value, scope)
  }
}
