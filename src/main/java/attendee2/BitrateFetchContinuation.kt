/*
 * Passes every event that listenNodeEvent yields for the filter on to the collector, handing it
 * the lenient JSON module's serializer for InvitedAttendeeTrackingId.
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
import kotlin.reflect.typeOf

suspend fun SocketConnection.fetchBitrate(
    c: FlowCollector<InvitedAttendeeTrackingId>,
    eventFilter: TypedEventFilter,
) = c.emitAll(listenNodeEvent(
    try {
        JsonConfig.lenientJson.serializersModule.serializer(
            typeOf<InvitedAttendeeTrackingId>()
        )
    } catch (exc: Exception) {
        // A failed serializer lookup stops here, before any listening starts.
        throw AppException("serializer not found", exc)
    }, eventFilter
))
