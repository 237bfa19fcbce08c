/*
 * Subscribes to the socket's node events for the given NodeEvent and forwards each decoded
 * NodeEventPayload into the supplied collector.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import events.NodeEvent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import payloads.NodeEventPayload

internal class NodeEventPayloadListener(private val connection: SocketConnection, private val listener: NodeEvent) {
    suspend operator fun invoke(collector: FlowCollector<NodeEventPayload>) {
        // The serializer is resolved on every call before subscribing; any lookup failure becomes
        // a SocketException carrying the cause.
        val serializer = try {
            JsonParser.decoder.serializersModule.serializer<NodeEventPayload>()
        } catch (e: Exception) {
            throw SocketException("serializer not found", e)
        }
        val flow = connection.listenNodeEvent(serializer, listener)
        // Suspends until the socket flow completes, relaying every item in order.
        collector.emitAll(flow)
    }
}
