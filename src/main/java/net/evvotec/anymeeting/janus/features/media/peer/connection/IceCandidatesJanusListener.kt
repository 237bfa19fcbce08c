/*
 * Resolves a serializer for IceCandidateEvent and pipes matching Janus events from the socket into
 * the given collector, the same pattern as the node-event listener but with the collector passed
 * as a parameter.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import events.JanusEvent
import kotlin.reflect.typeOf
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import signaling.IceCandidateEvent

internal suspend fun listenJanusIceCandidates(
    collector: FlowCollector<Any?>,
    socket: SocketConnection,
    event: JanusEvent
) {
    // A failed lookup surfaces as SocketException wrapping the original exception.
    val eventSerializer = try {
        serializer(JsonParser.json.serializersModule, typeOf<IceCandidateEvent>())
    } catch (e: Exception) {
        throw SocketException("serializer not found", e)
    }
    collector.emitAll(
        socket.listenJanusEvent(
            eventSerializer, event
        )
    )
}
