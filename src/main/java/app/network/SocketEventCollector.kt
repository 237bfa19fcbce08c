/*
 * Streams raw BoxedValue node events from the socket into the given collector, decoded with the
 * serializer found in the shared JSON configuration.
 */
package app.network

import app.meeting.session.JsonConfig
import errors.AppException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer
import rtc.BoxedValue
import socket.SocketConnection
import janus.socket.TypedEventFilter
import kotlin.reflect.typeOf

class SocketEventCollector(private val socket: SocketConnection, private val nodeEvents: TypedEventFilter) {
    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke(collector: FlowCollector<BoxedValue>) {
        val serializer = try {
            // The lookup goes through the serializers module, and any failure is wrapped in
            // AppException before listening begins.
            JsonConfig.json.serializersModule.serializer(typeOf<BoxedValue>()) as KSerializer<BoxedValue>
        } catch (e: Exception) {
            throw AppException("serializer not found", e)
        }
        // Events pass through unchanged; VideoLimitFlow can unbox them further.
        collector.emitAll(socket.listenNodeEvent(serializer, nodeEvents))
    }
}
