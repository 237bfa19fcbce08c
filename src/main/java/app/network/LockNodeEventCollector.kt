/*
 * Resolves a MeetingLocked serializer from the lenient JSON config, then forwards each
 * MeetingLocked node event that the connection yields for the given event filter into the
 * collector, suspending until that stream ends.
 */
package app.network

import app.meeting.session.JsonConfig
import janus.model.meeting.MeetingLocked
import janus.socket.SocketConnection
import janus.socket.TypedEventFilter
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer
import errors.AppException

internal class LockNodeEventCollector(
    private val connection: SocketConnection,
    private val eventSource: TypedEventFilter,
) {

    suspend fun collect(collector: FlowCollector<MeetingLocked>) {
        val serializer = try {
            JsonConfig.lenient().serializersModule.serializer<MeetingLocked>()
        } catch (e: Exception) {
            throw AppException("serializer not found", e)
        }
        collector.emitAll(
            connection.listenNodeEvent<MeetingLocked>(
                dataSerializer = serializer,
                eventSource = eventSource,
            )
        )
    }
}
