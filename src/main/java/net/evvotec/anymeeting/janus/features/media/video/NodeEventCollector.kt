/*
 * Looks up a serializer for NodeEvent in the shared JSON serializers module. It then opens the
 * socket's node event stream with that serializer and the error handler, and forwards each event
 * into the given collector.
 */
package net.evvotec.anymeeting.janus.features.media.video

import events.NodeEvent
import handlers.ErrorHandler
import kotlin.reflect.typeOf
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import serialization.SerializerLookup

internal suspend fun collectNodeEvents(
    socket: SocketConnection,
    errorHandler: ErrorHandler,
    collector: FlowCollector<NodeEvent>
) {
    // Any failure during the lookup is rethrown as a SocketException that keeps the original
    // cause, so the socket is never listened to without a serializer.
    val serializer = try {
        SerializerLookup.serializer(JsonParser.json.serializersModule, typeOf<NodeEvent>())
    } catch (e: Exception) {
        throw SocketException("serializer not found", e)
    }
    val events = socket.listenNodeEvent(serializer, errorHandler)
    // Suspends until the events flow completes.
    collector.emitAll(events)
}
