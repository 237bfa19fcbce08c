/*
 * Looks up the RaiseHandEvent serializer from the shared JSON parser's module and hands it, with
 * the node event, to the socket connection. It then re-emits every decoded event into the
 * collector, suspending until that flow completes or fails.
 */
package net.evvotec.anymeeting.janus.features.emoji

import node.NodeEvent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import reactions.RaiseHandEvent

/**
 * Handles the initialization and listening of node events for raised hands [RaiseHandEvent] using a serializer.
 */
internal class EmojiManagerObserveRaiseHandListenNodeEvent1(private val connection: SocketConnection, private val nodeEvent: NodeEvent) {

    suspend operator fun invoke(collector: FlowCollector<RaiseHandEvent>) {
        return collector.emitAll(connection.observeNodeEvent(try {
            JsonParser.json.serializersModule.serializer<RaiseHandEvent>()
        } catch (e: Exception) {
            // A failed serializer lookup is rethrown as SocketException with the original cause,
            // so the connection is never asked to observe the node event.
            throw SocketException("serializer not found", e)
        }, nodeEvent))
    }
}
