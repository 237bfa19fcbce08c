/*
 * Resolves a serializer for annotation candidates and forwards each matching node event from the
 * socket into the calling collector.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import annotations.AnnotationCandidate
import events.NodeEvent
import kotlin.reflect.typeOf
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException

internal suspend fun FlowCollector<Any?>.listenNodeEventForAnnotations(
    socket: SocketConnection,
    event: NodeEvent,
) {
    // A failed lookup is rethrown as SocketException with the cause attached, so callers see one
    // error type.
    val eventSerializer = try {
        serializer(JsonParser.json.serializersModule, typeOf<AnnotationCandidate>())
    } catch (e: Exception) {
        throw SocketException("serializer not found", e)
    }
    // Suspends until the socket flow completes.
    emitAll(socket.listenNodeEvent(eventSerializer, event))
}
