/*
 * Same flow as the reified-lookup listener, but the AttendeeEvent serializer is found through
 * SerializerLookup.find using the class and the lenient JSON module. Events for the node filter
 * are then streamed from the socket into the collector until that flow ends.
 */
package app.janus.flow

import app.meeting.session.JsonConfig
import errors.AppException
import janus.event.AttendeeEvent
import janus.socket.SocketConnection
import janus.socket.TypedEventFilter
import json.SerializerLookup
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class SocketNodeEventListenerAlt(
    private val socket: SocketConnection,
    private val node: TypedEventFilter,
) {
    suspend operator fun invoke(collector: FlowCollector<AttendeeEvent>) {
        // Any exception from the lookup is wrapped in AppException, so the socket is never
        // subscribed without a serializer.
        val serializer = try {
            SerializerLookup.find(
                module = JsonConfig.lenientJson.serializersModule,
                clazz = AttendeeEvent::class,
            )
        } catch (e: Exception) {
            throw AppException("serializer not found", e)
        }

        val flow = socket.listenNodeEvent(serializer, node)
        collector.emitAll(flow)
    }

}
