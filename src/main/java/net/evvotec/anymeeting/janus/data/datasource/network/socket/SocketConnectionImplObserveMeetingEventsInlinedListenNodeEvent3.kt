/*
 * Streams AccessResponse values for one node event from a socket connection into an untyped
 * collector. The connection and node event are fixed at construction, so each instance serves a
 * single event.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import access.AccessResponse
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import node.NodeEvent

internal class SocketConnectionImplObserveMeetingEventsInlinedListenNodeEvent3(
    private val connection: SocketConnection,
    private val nodeEvent: NodeEvent
) {

    // Looks up the event serializer and forwards every decoded node event to the collector.
    suspend fun invoke(collector: FlowCollector<Any?>) {
        val serializer = try {
            JsonParser.me.serializersModule.serializer<AccessResponse>()
        } catch (e: Exception) {
            // A lookup failure is rethrown as SocketException with the cause kept, and the
            // connection is never asked to listen.
            throw SocketException("serializer not found", e)
        }
        val flow = connection.listenNodeEvent(
            serializer,
            nodeEvent
        )
        // Every response is re-emitted as Any?, and invoke stays suspended until the listened flow
        // ends.
        collector.emitAll(flow)
    }
}
