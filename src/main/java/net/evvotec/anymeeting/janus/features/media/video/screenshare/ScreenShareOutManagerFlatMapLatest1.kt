/*
 * Bridges a publisher's peer-state flow into the collector; a publisher that is not a
 * PeerConnectionBase also yields a single DISPOSED value.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionBase
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionPublisher

// Without a publisher the peer is reported as disposed.
internal suspend inline fun FlowCollector<RtcPeerState?>.emitPeerState(peer: PeerConnectionPublisher?) {
    // emitAll suspends until peerState completes, so this call keeps the caller waiting for as
    // long as that flow runs.
    emitAll((peer as? PeerConnectionBase)?.peerState ?: flowOf(RtcPeerState.DISPOSED))
}
