package janus.socket

import app.janus.connection.MeetingState
import janus.event.NodeEventInitialPayload
import kotlinx.coroutines.flow.catch

internal class MeetingStateChangeReference(
  private val connection: SocketConnectionImpl,
) : suspend (MeetingState) -> Unit {
  override suspend fun invoke(p1: MeetingState) {
    when (p1) {
      // INITIALIZING and UNKNOWN leave connectedFlag unchanged; every other state clears it.
      MeetingState.INITIALIZING, MeetingState.UNKNOWN -> {}
      else -> {
        connection.connectedFlag.value = false
      }
    }
    if (p1 === MeetingState.RUNNING) {
      // Only RUNNING queries the node mode, waiting at most 10000 ms for the reply.
      // Send failures come as an error flow, so the catch below handles them in the same path as
      // stream errors.
      val responses = connection.requestInitialPayload()
      responses.catch { onMeetingStateChange(connection, it) }
        .collect(ConnectionStateCollector<NodeEventInitialPayload>(connection))
    }
  }
}
