/*
 * Resolves a RecordingState serializer from the lenient JSON config, then forwards each
 * RecordingState node event that the connection yields for the given event filter into the
 * collector, suspending until that stream ends.
 */
package app.network

import app.call.media.RecordingState
import janus.socket.SocketConnection
import janus.socket.TypedEventFilter
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer
import app.meeting.session.JsonConfig
import errors.AppException

internal class BandwidthNodeEventCollector(
    private val connection: SocketConnection,
    private val eventSource: TypedEventFilter,
) {

    suspend fun collect(collector: FlowCollector<RecordingState>) {
        val serializer = try {
            JsonConfig.lenient().serializersModule.serializer<RecordingState>()
        } catch (e: Exception) {
            throw AppException("serializer not found", e)
        }
        collector.emitAll(
            connection.listenNodeEvent<RecordingState>(
                dataSerializer = serializer,
                eventSource = eventSource,
            )
        )
    }
}
