/*
 * Four streams describe one connection: the current state as a StateFlow, candidates and errors as
 * shared events, and media tracks as a plain Flow.
 */
package rtc.media

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import errors.PeerConnectionException
import janus.trickle.IceCandidate2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/** What a peer connection reports (app.webrtc.PeerObserver). */
interface CallEvents {
    val connectionState: StateFlow<RtcPeerState>
    val iceCandidates: SharedFlow<IceCandidate2>
    val error: SharedFlow<PeerConnectionException>
    val events: Flow<RtcMediaTrack>
}
