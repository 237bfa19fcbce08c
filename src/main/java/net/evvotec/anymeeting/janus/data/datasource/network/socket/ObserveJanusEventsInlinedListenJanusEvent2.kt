/*
 * Returns a flow that resolves a JanusEvent serializer each time it is collected and then relays
 * the deserializer-based listener for the given event type.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import events.JanusEventType
import janus.JanusEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.model.errors.SocketException

private fun SocketConnection.listenJanusEvent(type: JanusEventType): Flow<JanusEvent> = flow {
    val deserializer = try {
        JsonParser.decoder.serializersModule.serializer<JanusEvent>()
    } catch (e: Exception) {
        // Wraps any lookup failure in SocketException, keeping the cause, so collectors see one
        // error type.
        throw SocketException("serializer not found", e)
    }
    emitAll(listenJanusEvent(deserializer, type))
}
