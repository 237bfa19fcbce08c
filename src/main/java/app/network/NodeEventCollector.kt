/*
 * Streams MeetingSecuritySettings node events from the socket into the given collector, using the
 * serializer registered in the shared JSON configuration.
 */
package app.network

import app.meeting.session.JsonConfig
import errors.AppException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer
import app.call.media.MeetingSecuritySettings
import socket.SocketConnection
import janus.socket.TypedEventFilter
import kotlin.reflect.typeOf

class NodeEventCollector(private val socket: SocketConnection, private val nodeEvents: TypedEventFilter) {
    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke(collector: FlowCollector<MeetingSecuritySettings>) {
        // The unchecked cast is needed because a lookup by KType returns an untyped serializer,
        // and a lookup failure becomes an AppException.
        val serializer = try {
            JsonConfig.json.serializersModule.serializer(typeOf<MeetingSecuritySettings>()) as KSerializer<MeetingSecuritySettings>
        } catch (e: Exception) {
            throw AppException("serializer not found", e)
        }
        // Each decoded event is re-emitted as is, and this call returns only when the socket flow
        // completes.
        collector.emitAll(socket.listenNodeEvent(serializer, nodeEvents))
    }
}
