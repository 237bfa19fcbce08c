/*
 * Maps the peer connection's candidate stream into lists and sends each list over the socket
 * through collectIceCandidates.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import candidates.IceCandidateCollector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.util.toListWithDelay
import peer.Peer

internal class CollectIceCandidates(
    private val collector: IceCandidateCollector,
    private val socket: SocketConnection
) : (Peer) -> Flow<Any?> {
    override fun invoke(peer: Peer): Flow<Any?> {
        // onEach sends as a side effect and passes each list on unchanged; nothing runs until the
        // returned flow is collected.
        return peer.connection
            .iceCandidates
            .toListWithDelay()
            .onEach { candidates -> candidates.collectIceCandidates(collector, socket) }
    }
}
