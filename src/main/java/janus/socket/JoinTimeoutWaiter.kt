/*
 * Waits five minutes, then logs a warning and asks the connection to leave the meeting with code
 * 2.
 */
package janus.socket

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class JoinTimeoutWaiter(
  private val connection: SocketConnectionImpl,
) : suspend (FlowCollector<Unit>) -> Unit {
  override suspend fun invoke(p1: FlowCollector<Unit>) {
    // 300000 ms is five minutes; cancelling the collecting coroutine during this delay skips the
    // leave.
    delay(300000L)
    connection.logger.w("Join await timeout. Stop waiting")
    connection.leaveMeeting(2)
  }
}
