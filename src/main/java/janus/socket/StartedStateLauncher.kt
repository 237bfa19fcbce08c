/*
 * Launches an OnBelmeVanStateChangeJob in the given scope for the STARTED state only and ignores
 * every other state.
 */
package janus.socket

import app.janus.connection.ConnectionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StartedStateLauncher(
  private val connection: SocketConnectionImpl,
  private val scope: CoroutineScope,
) : suspend (ConnectionState) -> Unit {
  override suspend fun invoke(value: ConnectionState) {
    if (value === ConnectionState.STARTED) {
      // launch returns at once, so the caller does not wait for the job.
      scope.launch(OnBelmeVanStateChangeJob(connection))
    }
  }
}
