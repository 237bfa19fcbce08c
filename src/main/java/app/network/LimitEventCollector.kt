/*
 * Streams MaxVideoLimitExceed node events from the socket into the given collector, decoding each
 * with the serializer looked up from the shared JSON configuration.
 */
package app.network

import app.meeting.session.JsonConfig
import errors.AppException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer
import app.call.media.MaxVideoLimitExceed
import socket.SocketConnection
import janus.socket.TypedEventFilter
import kotlin.reflect.typeOf

class LimitEventCollector(private val socket: SocketConnection, private val nodeEvents: TypedEventFilter) {
    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke(collector: FlowCollector<MaxVideoLimitExceed>) {
        // A failed lookup is rethrown as AppException, so collection fails before the socket is
        // asked for any events.
        val serializer = try {
            JsonConfig.json.serializersModule.serializer(typeOf<MaxVideoLimitExceed>()) as KSerializer<MaxVideoLimitExceed>
        } catch (e: Exception) {
            throw AppException("serializer not found", e)
        }
        // Suspends while the socket's event flow runs, forwarding each decoded event downstream
        // until that flow ends.
        collector.emitAll(socket.listenNodeEvent(serializer, nodeEvents))
    }
}
