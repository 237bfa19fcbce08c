package janus.socket

import app.janus.connection.MeetingState
import app.util.errorFlow
import errors.AppException
import janus.event.NodeEventInitialPayload
import kotlinx.coroutines.flow.catch
import kotlinx.serialization.serializer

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
      val msg = JanusGetNodeMode(8)
      val responses = try {
        val readerWriter = try {
          JanusJsonSignalingConfig.json.serializersModule.serializer<NodeEventInitialPayload>()
        } catch (e: Exception) {
          throw AppException("serializer not found", e)
        }
        connection.sendRequest(msg, readerWriter, 10000L)
      } catch (e: Exception) {
        // Send failures become an error flow, so the catch below handles them in the same path as
        // stream errors.
        errorFlow(e)
      }
      responses.catch(OnMeetingStateChangeContinuation(connection))
        .collect(ConnectionStateCollector(connection))
    }
  }
}
