/*
 * Streams the Janus events for one handle from the socket into a given collector, decoding them
 * with a serializer taken from the shared JSON module.
 */
package net.evvotec.anymeeting.janus.features.analytics

import k8.JanusHandle
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import u8.JanusEvent

class ObserveJanusMessagesListenJanusEvent(
    private val socketConnection: SocketConnection,
    private val handle: JanusHandle
) {
    internal suspend fun invoke(
        receiver: FlowCollector<JanusEvent>
    ) {
        // A failed serializer lookup is rethrown as SocketException with the original cause, so
        // callers handle a single error type.
        val serializer = try {
            JsonParser.json.serializersModule.serializer<JanusEvent>()
        } catch (e: Exception) {
            throw SocketException("serializer not found", e)
        }

        // emitAll suspends until the socket flow completes.
        receiver.emitAll(socketConnection.listenJanusEvent(serializer, handle))
    }
}
