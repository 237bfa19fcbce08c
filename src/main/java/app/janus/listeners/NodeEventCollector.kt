/*
 * Resolves a serializer for AudioUpdated in the lenient JSON serializers module, hands it with the
 * filter to the socket's node event listener, and relays that flow into the caller's collector.
 */
package app.janus.listeners

import app.meeting.session.JsonConfig
import attendee.AudioUpdated
import errors.AppException
import janus.socket.SocketConnection
import janus.socket.TypedEventFilter
import json.SerializerLookup
import kotlin.reflect.typeOf
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class NodeEventCollector(
    private val source: SocketConnection,
    private val encoder: TypedEventFilter,
) {
    suspend fun collect(collector: FlowCollector<AudioUpdated>) {
        val serializer = try {
            SerializerLookup.serializer(JsonConfig.lenientJson.format.serializersModule, typeOf<AudioUpdated>())
        } catch (e: Exception) {
            // A failed lookup surfaces as AppException before the socket is listened to, so
            // nothing is emitted.
            throw AppException("serializer not found", e)
        }
        collector.emitAll(
            source.listenNodeEvent(
                serializer,
                encoder
            )
        )
    }
}
