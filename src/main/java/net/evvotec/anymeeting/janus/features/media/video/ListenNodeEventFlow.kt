/*
 * Looks up the serializer for node events, then forwards every item of the connection's node-event
 * stream, which also receives the listener, to the collector.
 */
package net.evvotec.anymeeting.janus.features.media.video

import d9.NodeEvent
import k8.NodeEventListener
import kotlin.reflect.typeOf
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException

class ListenNodeEventFlow(
    private val connection: SocketConnection,
    private val listener: NodeEventListener
) {

    suspend operator fun invoke(collector: FlowCollector<Any?>) {
        // Any exception from the lookup is rethrown as a SocketException with the original as its
        // cause, before the connection's stream is requested.
        val nodeSerializer = try {
            JsonParser.json.serializersModule.serializer(typeOf<NodeEvent>())
        } catch (e: Exception) {
            throw SocketException("serializer not found", e)
        }
        // emitAll suspends until the connection's stream completes or collection is cancelled.
        collector.emitAll(connection.listenNodeEvent(nodeSerializer, listener))
    }
}
