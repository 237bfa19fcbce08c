package stats

import app.janus.peer.PeerConnectionBase
import app.janus.peer.PeerConnectionPublisher
import app.janus.peer.PeerConnectionSubscriber
import app.janus.peer.SipPeerConnection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map
import net.evvotec.anymeeting.janus.data.model.analytics.PeerInfo

/**
 * The state changes of one peer connection as the meeting statistics count them. Peers of any
 * other kind yield an empty flow; the hash code tells peers of the same type apart.
 */
fun peerConnectionFlow(peer: PeerConnectionBase): Flow<PeerInfo> {
    val type = when (peer) {
        is SipPeerConnection -> PeerInfo.Type.AUDIO
        is PeerConnectionPublisher -> if (peer.isScreenShare) PeerInfo.Type.SCREENSHARE_OUT else PeerInfo.Type.VIDEO_OUT
        is PeerConnectionSubscriber -> PeerInfo.Type.VIDEO_IN
        else -> return emptyFlow()
    }
    return peer.state
        .map { state -> PeerInfo(type, state, peer.hashCode()) }
        .distinctUntilChanged { old, new -> old.state == new.state }
}
