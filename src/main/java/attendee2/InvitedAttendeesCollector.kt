/*
 * Decodes the node events selected by the filter into InvitedAttendeeTrackingId values and
 * forwards them to the given collector. invoke resolves the serializer from the lenient Json
 * module first, then emits all of listenNodeEvent's output.
 */
package attendee2

import app.meeting.session.JsonConfig
import attendee.InvitedAttendeeTrackingId
import errors.AppException
import janus.socket.SocketConnection
import janus.socket.TypedEventFilter
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer

/**
 * Streams the node events matched by the filter (remove-invited-attendee) to a collector as InvitedAttendeeTrackingId values, as the
 * other node event collectors of the attendee manager do.
 */
class InvitedAttendeesCollector(
    private val node: SocketConnection,
    private val nodeEvents: TypedEventFilter
) {
    suspend operator fun invoke(collector: FlowCollector<InvitedAttendeeTrackingId>) {
        val reader = try {
            JsonConfig.lenientJson.serializersModule.serializer<InvitedAttendeeTrackingId>()
        } catch (e: Exception) {
            // A lookup failure becomes an AppException that carries the original exception.
            throw AppException("serializer not found", e)
        }
        // invoke returns only when the node flow completes, or throws what that flow throws.
        collector.emitAll(node.listenNodeEvent(reader, nodeEvents))
    }
}
