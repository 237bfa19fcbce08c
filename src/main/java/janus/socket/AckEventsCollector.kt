/*
 * Streams meeting events from the socket into a flow collector. It first looks up the MeetingFull
 * serializer in the shared serializers module and turns any lookup failure into an AppException.
 * It then emits every item that listenNodeEvent yields for the given filter until that flow ends.
 */
package janus.socket

import app.meeting.session.JsonConfig
import errors.AppException
import janus.model.meeting.MeetingFull
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer

internal class AckEventsCollector(
    private val connection: SocketConnection,
    private val listener: TypedEventFilter,
) {
    suspend operator fun invoke(collector: FlowCollector<Any?>) {
        val serializer = try {
            JsonConfig.serializersJson.serializersModule.serializer<MeetingFull>()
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
