/*
 * Builds, for one sender id, a flow of trickle events read from the socket connection and filtered
 * to that sender's Janus session. The shared peer-connection base gets a hook when collection
 * starts and another for each event.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.serialization.serializer

import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.JanusSessionFilter
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException

import events.TrickleEvent

class IceCandidatesObserver(
    private val connection: SocketConnection,
    private val base: PeerConnectionBase,
) {

    /**
     * Nothing runs until collection, and each collection looks up the serializer and subscribes
     * again.
     */
    operator fun invoke(senderId: Long): Flow<TrickleEvent> =
        flow {
            // A failed serializer lookup is rethrown as SocketException with the original as its
            // cause, so collectors see a socket error.
            val serializer = try {
                JsonParser.json.serializersModule.serializer<TrickleEvent>()
            } catch (e: Exception) {
                throw SocketException("serializer not found", e)
            }
            emitAll(
                connection.listenJanusEvent(
                    serializer,
                    JanusSessionFilter(senderId),
                )
            )
        }
            .onStart(iceCandidatesOnStart(base))
            .onEach(iceCandidatesOnEach(base))
}
