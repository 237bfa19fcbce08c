/*
 * Resolves a MeetingTitle serializer from the lenient JSON config, then forwards each MeetingTitle
 * node event that the connection yields for the given event filter into the collector, suspending
 * until that stream ends.
 */
package app.network

import janus.event.MeetingTitle
import janus.socket.SocketConnection
import janus.socket.TypedEventFilter
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer
import app.meeting.session.JsonConfig
import errors.AppException

internal class EchoNodeEventCollector(
    private val connection: SocketConnection,
    private val eventSource: TypedEventFilter,
) {

    suspend fun collect(collector: FlowCollector<MeetingTitle>) {
        val serializer = try {
            JsonConfig.lenient().serializersModule.serializer<MeetingTitle>()
        } catch (e: Exception) {
            throw AppException("serializer not found", e)
        }
        collector.emitAll(
            connection.listenNodeEvent<MeetingTitle>(
                dataSerializer = serializer,
                eventSource = eventSource,
            )
        )
    }
}
