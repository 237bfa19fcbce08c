/*
 * Turns this connection's Janus event stream into a flow body. It first resolves the SlowlinkEvent
 * serializer from the shared JSON module, then forwards every event the connection yields for that
 * serializer and callback.
 */
package net.evvotec.anymeeting.janus.features.media.video.config

import callbacks.JanusEventCallback
import events.SlowlinkEvent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException

internal class ListenJanusEventBlock(private val connection: SocketConnection, private val callback: JanusEventCallback) :
    suspend (FlowCollector<Any?>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>) {
        val eventSerializer =
            try {
                JsonParser.json.serializersModule.serializer<SlowlinkEvent>()
            } catch (e: Exception) {
                // A lookup failure surfaces as SocketException, so collectors handle it like other
                // socket errors.
                throw SocketException("serializer not found", e)
            }
        collector.emitAll(connection.listenJanusEvent(eventSerializer, callback))
    }
}
