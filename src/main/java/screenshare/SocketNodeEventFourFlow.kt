/*
 * Looks up a serializer for ContentShortInfo in the lenient JSON config's serializers module, then
 * forwards every item of socket.listenNodeEvent to the given collector.
 */
package screenshare

import app.meeting.session.JsonConfig
import attendee.ContentShortInfo
import errors.AppException
import janus.socket.SocketConnection
import janus.socket.TypedEventFilter
import json.JsonSerializer
import json.SerializerLookup
import kotlin.reflect.typeOf
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Streams socket node events decoded as ContentShortInfo, filtered by eventSource.
 */
class SocketNodeEventFourFlow(socket: SocketConnection, eventSource: TypedEventFilter) {
    private val socket: SocketConnection = socket
    private val eventSource: TypedEventFilter = eventSource
    suspend operator fun invoke(collector: FlowCollector<Any>) {
        val s: JsonSerializer<*>
        // Any lookup Exception becomes AppException with the cause attached, thrown before
        // anything is emitted.
        s = try {
            SerializerLookup.serializerFor(JsonConfig.lenientJson.serializersModule, typeOf<ContentShortInfo>())
        } catch (e: Exception) {
            throw AppException("serializer not found", e)
        }
        // emitAll suspends until the socket flow completes or fails.
        collector.emitAll(socket.listenNodeEvent<Any>(s, eventSource))
    }
}
