/*
 * Streams node events from a socket connection as raw JSON elements into the calling flow
 * collector.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import kotlin.reflect.typeOf
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import socketevents.NodeEvent

internal suspend fun FlowCollector<JsonElement>.collectNodeEvents(connection: SocketConnection, nodeEvent: NodeEvent) {
    // The serializer is looked up by reflected type in the JsonParser module, and any lookup
    // failure is rethrown as a SocketException, so callers handle a single error type.
    val serializer = try {
        JsonParser.json.serializersModule.serializer(typeOf<JsonElement>())
    } catch (e: Exception) {
        throw SocketException("serializer not found", e)
    }
    // emitAll suspends until the listened flow completes and forwards each element in order.
    emitAll(connection.listenNodeEvent(serializer as KSerializer<JsonElement>, nodeEvent))
}
