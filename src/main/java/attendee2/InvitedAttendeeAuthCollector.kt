/*
 * Reads the invited-attendee property events selected by the filter and pushes each one, decoded
 * as InvitedAttendeePartialProperty, into the given collector. The serializer is looked up anew on
 * every invoke before listening starts.
 */
package attendee2

import app.meeting.session.JsonConfig
import attendee.InvitedAttendeePartialProperty
import errors.AppException
import janus.socket.SocketConnection
import janus.socket.TypedEventFilter
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer

/**
 * Streams the node events matched by the filter (invited-attendee-partial-property) to a collector as InvitedAttendeePartialProperty values, as the
 * other node event collectors of the attendee manager do.
 */
class InvitedAttendeeAuthCollector(
    private val node: SocketConnection,
    private val nodeEvents: TypedEventFilter
) {
    suspend operator fun invoke(collector: FlowCollector<InvitedAttendeePartialProperty>) {
        val reader = try {
            JsonConfig.lenientJson.serializersModule.serializer<InvitedAttendeePartialProperty>()
        } catch (e: Exception) {
            // A missing serializer stops invoke before any listening begins; the cause stays
            // attached to the AppException.
            throw AppException("serializer not found", e)
        }
        // The call stays suspended for as long as the node flow keeps emitting.
        collector.emitAll(node.listenNodeEvent(reader, nodeEvents))
    }
}
