/*
 * Streams one socket node event as decoded notes recipient events into a caller's collector. The
 * serializer is looked up in the shared parser's serializers module before listening. Then every
 * event from the connection's flow is forwarded until that flow ends.
 */
package net.evvotec.anymeeting.janus.features.notes

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.serializer
import messages.NotesRecipientEvent
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import node.NodeEvent

class ObserveRecipientEventsListenNodeEvent(
    private val connection: SocketConnection,
    private val nodeEvent: NodeEvent,
) {

    suspend operator fun invoke(collector: FlowCollector<NotesRecipientEvent>) {
        val serializer = try {
            val module: SerializersModule = JsonParser.json.serializersModule
            module.serializer<NotesRecipientEvent>()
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
