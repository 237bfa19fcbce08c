/*
 * Forwards an ICE candidate to the call session, skipping any candidate whose candidate field is
 * null.
 */
package app.janus.peer

import rtc.media.CallSession

internal class AddIceCandidateObserverAction(
    private val peer: CallSession
) {
    suspend operator fun invoke(cand: IceCandidate2){
        if (cand.candidate != null) {
            peer.addIceCandidate(cand)
        }
    }
}
