/*
 * Streams node state events from the socket into a flow collector. It first looks up the
 * MeetingState serializer in the shared serializers module and turns any lookup failure into an
 * AppException. It then emits every item that listenNodeEvent yields for the given filter until
 * that flow ends.
 */
package janus.socket

import app.janus.connection.MeetingState
import app.meeting.session.JsonConfig
import errors.AppException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer

internal class NodeEventsCollector(
    private val connection: SocketConnection,
    private val listener: TypedEventFilter,
) {
    suspend operator fun invoke(collector: FlowCollector<Any?>) {
        val serializer = try {
            JsonConfig.serializersJson.serializersModule.serializer<MeetingState>()
        } catch (e: Exception) {
            throw AppException("serializer not found", e)
        }
        collector.emitAll(
            connection.listenNodeEvent(
                serializer,
                listener,
            ),
        )
    }
}
