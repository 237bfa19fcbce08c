/*
 * For true, returns a flow that waits five minutes and then leaves the meeting; for false, returns
 * an empty flow that completes at once.
 */
package janus.socket

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow

internal class MeetingStatesFlatMapLatest(
  private val connection: SocketConnectionImpl,
) : suspend (Boolean) -> Flow<Unit> {
  override suspend fun invoke(p1: Boolean): Flow<Unit> {
    return if (p1) {
      flow<Unit>(JoinTimeoutWaiter(connection)::invoke)
    } else emptyFlow()
  }
}
