/*
 * Forwards AttendeePartialProperty events from the node connection into the given collector. It
 * resolves that type's serializer from the lenient JSON module and hands it, with the filter, to
 * listenNodeEvent.
 */
package attendee2

import app.meeting.session.JsonConfig
import attendee.AttendeePartialProperty
import errors.AppException
import janus.socket.SocketConnection
import janus.socket.TypedEventFilter
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer

class NodeEventCollector6(
    private val node: SocketConnection,
    private val nodeEvents: TypedEventFilter
) {
    suspend operator fun invoke(collector: FlowCollector<AttendeePartialProperty>) {
        val reader = try {
            JsonConfig.lenientJson.serializersModule.serializer<AttendeePartialProperty>()
        } catch (e: Exception) {
            // A lookup failure is wrapped in AppException, so callers see one exception type for a
            // missing serializer, with the cause kept.
            throw AppException("serializer not found", e)
        }
        collector.emitAll(node.listenNodeEvent(reader, nodeEvents))
    }
}
