/*
 * Forwards AttendeeJoinRequest events from the node connection into a collector, matching
 * NodeEventCollector3 and NodeEventCollector5 step for step. It looks up a serializer in the
 * lenient JSON module, then listens with it.
 */
package attendee2

import app.meeting.session.JsonConfig
import attendee.AttendeeJoinRequest
import errors.AppException
import janus.socket.SocketConnection
import janus.socket.TypedEventFilter
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer

class NodeEventCollector7(
    private val node: SocketConnection,
    private val nodeEvents: TypedEventFilter
) {
    suspend operator fun invoke(collector: FlowCollector<AttendeeJoinRequest>) {
        val reader = try {
            JsonConfig.lenientJson.serializersModule.serializer<AttendeeJoinRequest>()
        } catch (e: Exception) {
            throw AppException("serializer not found", e)
        }
        // Errors raised while the flow is collected are not caught here. They propagate to the
        // caller just as the flow raises them.
        collector.emitAll(node.listenNodeEvent(reader, nodeEvents))
    }
}
