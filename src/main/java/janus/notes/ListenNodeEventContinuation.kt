/*
 * Bridges the socket connection into a flow collector: each call resolves the serializer from the
 * shared lenient Json module, then forwards every decoded event until the connection's event flow
 * ends.
 */
package janus.notes

import errors.AppException
import app.meeting.session.JsonConfig
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.serializer
import socket.SocketConnection
import janus.socket.TypedEventFilter

/**
 * Emits the node events matched by [eventHandler], decoded as maps of JSON elements.
 */
class ListenNodeEventContinuation(
    private val connection: SocketConnection,
    private val eventHandler: TypedEventFilter
) {
    suspend operator fun invoke(collector: FlowCollector<Map<String, JsonElement>>) {
        val serializer = try {
            JsonConfig.lenientJson.serializersModule.serializer<Map<String, JsonElement>>()
        } catch (e: Exception) {
            // A lookup failure stops the call before any event is emitted, and the cause is kept
            // inside the AppException.
            throw AppException("serializer not found", e)
        }
        collector.emitAll(connection.decodeNodeEvents(serializer, eventHandler))
    }
}
