/*
 * Produces a flow of plugin error events for one sender, limited to the error codes the
 * peer-connection base knows, and relaunches the peer in the given scope on every such event. The
 * serializer is looked up on each collection, and a lookup failure surfaces as SocketException.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import kotlinx.serialization.serializer

import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.JanusPluginErrorsFilter
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException

import events.PluginErrorEvent

class JanusPluginErrorObserver(
    private val connection: SocketConnection,
    private val base: PeerConnectionBase,
    private val scope: CoroutineScope,
) {
    operator fun invoke(senderId: Long): Flow<PluginErrorEvent> =
        flow {
            val serializer = try {
                JsonParser.json.serializersModule.serializer<PluginErrorEvent>()
            } catch (e: Exception) {
                throw SocketException("serializer not found", e)
            }
            emitAll(
                connection.listenJanusEvent(
                    serializer,
                    JanusPluginErrorsFilter(senderId, *PeerConnectionBase.knownErrorCodes.toIntArray())
                )
            )
        }.onEach { base.launchPeer(scope) }
}
