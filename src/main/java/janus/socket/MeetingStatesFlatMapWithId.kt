/*
 * Maps a non-null id to a flow that runs JanusKeepAliveLoop; the loop's errors go to
 * JanusKeepAliveTimeoutHandler with the flow's collector, and null yields an empty flow.
 */
package janus.socket

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow

internal class MeetingStatesFlatMapWithId(
  private val connection: SocketConnectionImpl,
) : suspend (Long?) -> Flow<Any?> {
  override suspend fun invoke(p1: Long?): Flow<Any?> {
    return if (p1 != null) {
      // The id value is not passed on; only whether it is null matters.
      flow<Any?>(JanusKeepAliveLoop(connection)::invoke)
        .catch { JanusKeepAliveTimeoutHandler(connection).invoke(this, it) }
    } else emptyFlow()
  }
}
