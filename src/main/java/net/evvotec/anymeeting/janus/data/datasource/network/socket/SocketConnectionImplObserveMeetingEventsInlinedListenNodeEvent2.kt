/*
 * Streams MeetingFullEvent values for one node event from a socket connection into an untyped
 * collector. The connection and node event are fixed at construction, so each instance serves a
 * single event.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import capacity.MeetingFullEvent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import node.NodeEvent

internal class SocketConnectionImplObserveMeetingEventsInlinedListenNodeEvent2(
    private val connection: SocketConnection,
    private val nodeEvent: NodeEvent
) {

    // Looks up the event serializer and forwards every decoded node event to the collector.
    suspend fun invoke(collector: FlowCollector<Any?>) {
        val serializer = try {
            JsonParser.me.serializersModule.serializer<MeetingFullEvent>()
        } catch (e: Exception) {
            // A missing serializer becomes a SocketException that keeps the original exception as
            // its cause, before any listening starts.
            throw SocketException("serializer not found", e)
        }
        val flow = connection.listenNodeEvent(
            serializer,
            nodeEvent
        )
        // emitAll suspends until the listened flow completes, so invoke returns only after that.
        collector.emitAll(flow)
    }
}
