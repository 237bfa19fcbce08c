/*
 * Provides two collector extensions that stream socket events for an EventFilter. One decodes
 * VideoLimitEvent objects, and the other emits raw JSON primitives that VideoLimitElementFlow can
 * turn into VideoLimit values. Both look up a serializer in the shared JSON module and wrap a
 * failed lookup in a SocketException before listening.
 */
package net.evvotec.anymeeting.janus.features.settings

import filter.EventFilter
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import model.VideoLimitEvent

internal suspend inline fun FlowCollector<VideoLimitEvent>.emitVideoLimitEvents(connection: SocketConnection, eventFilter: EventFilter) {
    val typeSerializer = try {
        JsonParser.json.serializersModule.serializer<VideoLimitEvent>()
    } catch (e: Exception) {
        throw SocketException("serializer not found", e)
    }
    emitAll(connection.listenNodeEvent(typeSerializer, eventFilter))
}

internal suspend inline fun FlowCollector<JsonPrimitive>.emitVideoLimitElements(connection: SocketConnection, eventFilter: EventFilter) {
    val typeSerializer = try {
        JsonParser.json.serializersModule.serializer<JsonPrimitive>()
    } catch (e: Exception) {
        throw SocketException("serializer not found", e)
    }
    // The explicit type argument pins listenNodeEvent to JsonPrimitive, matching this collector's
    // element type.
    emitAll(connection.listenNodeEvent<JsonPrimitive>(typeSerializer, eventFilter))
}
