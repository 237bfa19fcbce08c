/*
 * Streams Boolean node-event values into a collector. It looks up the Boolean serializer in the
 * shared JSON parser's module, passes it with the given node event to the socket connection, and
 * forwards every emitted value until that flow ends.
 */
package net.evvotec.anymeeting.janus.features.emoji

import node.NodeEvent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException

internal class EmojiManagerObserveEmojiListenNodeEvent1(private val connection: SocketConnection, private val nodeEvent: NodeEvent) {

    suspend operator fun invoke(collector: FlowCollector<Boolean>) {
        return collector.emitAll(connection.observeNodeEvent(try {
            JsonParser.json.serializersModule.serializer<Boolean>()
        } catch (e: Exception) {
            // A failed lookup is rethrown as SocketException with the original cause, before
            // observeNodeEvent is ever called.
            throw SocketException("serializer not found", e)
        }, nodeEvent))
    }
}
