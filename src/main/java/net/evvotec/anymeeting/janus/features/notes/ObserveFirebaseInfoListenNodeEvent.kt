/*
 * Streams one socket node event as maps of JSON elements into a caller's collector. It first looks
 * up a map serializer in the shared parser's serializers module. Then it forwards every item of
 * the connection's event flow until that flow ends.
 */
package net.evvotec.anymeeting.janus.features.notes

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import node.NodeEvent

class ObserveFirebaseInfoListenNodeEvent(
    private val connection: SocketConnection,
    private val nodeEvent: NodeEvent,
) {

    suspend operator fun invoke(collector: FlowCollector<Map<String, JsonElement>>) {
        val serializer = try {
            val module: SerializersModule = JsonParser.json.serializersModule
            module.serializer<Map<String, JsonElement>>()
        } catch (e: Exception) {
            throw SocketException("serializer not found", e)
        }

        collector.emitAll(
            connection.listenNodeEvent(
                serializer = serializer,
                event = nodeEvent,
            )
        )
    }
}
