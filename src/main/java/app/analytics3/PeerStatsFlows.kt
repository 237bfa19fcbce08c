/*
 * Turns a peer connection's state flow into a stream of PeerInfo records, tagged with the peer's
 * kind and its hashCode as identity. The kind comes from the peer's class and, for publishers and
 * subscribers, from whether it shares a screen or has a content type.
 */
package app.analytics3

import net.evvotec.anymeeting.janus.data.model.analytics.PeerInfo
import app.janus.peer.PeerConnectionBase
import app.janus.peer.PeerConnectionPublisher
import app.janus.peer.PeerConnectionSubscriber
import app.janus.peer.SipPeerConnection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map

// Peer kind (PeerInfo.Type ordinal + 1): 1 SIP, 4/5 publisher (5 when screen sharing), 2/3 subscriber;
// 0 is not reported.
fun statsFlow(peer: PeerConnectionBase): Flow<PeerInfo> {
    val t =
        when (peer) {
            is SipPeerConnection -> {
                1
            }

            is PeerConnectionPublisher -> {
                if (peer.isScreenShare) {
                    5
                } else {
                    4
                }
            }

            is PeerConnectionSubscriber -> {
                if (peer.getConfiguration().getContentType() != null) {
                    3
                } else {
                    2
                }
            }

            else -> 0
        }
    if (t != 0) {
        // Example: a screen-sharing publisher gives 5, which selects values()[4]. Only changes of
        // state pass the distinct check, so repeated identical states emit once.
        return peer.stateFlow.map {
            PeerInfo(PeerInfo.Type.values()[t - 1], it, peer.hashCode())
        }.distinctUntilChanged { old, new ->
            old.state == new.state
        }
    } else {
        return emptyFlow()
    }
}
