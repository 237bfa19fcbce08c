/*
 * Subscribes to node events on the socket and streams them, decoded as ScreenShareStateEvent, into
 * the given collector.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import events.NodeEvent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import sharing.ScreenShareStateEvent

internal class ScreenShareStateEventListener(private val connection: SocketConnection, private val listener: NodeEvent) {
    suspend operator fun invoke(collector: FlowCollector<ScreenShareStateEvent>) {
        // Looked up from the shared decoder's serializers module on each call; failures surface as
        // SocketException with the original exception as cause.
        val serializer = try {
            JsonParser.decoder.serializersModule.serializer<ScreenShareStateEvent>()
        } catch (e: Exception) {
            throw SocketException("serializer not found", e)
        }
        val flow = connection.listenNodeEvent(serializer, listener)
        // Returns only after the socket flow completes.
        collector.emitAll(flow)
    }
}
