/*
 * Feeds a collector with SocketEvent objects for one node event. The SocketEvent serializer is
 * resolved from the shared JSON parser's serializers module and handed to the socket connection
 * together with the node event. The resulting flow is then collected in full, so invoke suspends
 * until it completes or fails.
 */
package net.evvotec.anymeeting.janus.features.emoji

import node.NodeEvent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import events.SocketEvent

internal class EmojiManagerObserveEmojiListenNodeEvent2(private val connection: SocketConnection, private val nodeEvent: NodeEvent) {

    suspend operator fun invoke(collector: FlowCollector<SocketEvent>) {
        return collector.emitAll(connection.observeNodeEvent(try {
            JsonParser.json.serializersModule.serializer<SocketEvent>()
        } catch (e: Exception) {
            // Serializer lookup errors surface as SocketException, keeping the cause.
            throw SocketException("serializer not found", e)
        }, nodeEvent))
    }
}
