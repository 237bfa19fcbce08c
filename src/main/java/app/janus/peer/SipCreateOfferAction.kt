/*
 * Creates an SDP offer for a SIP peer connection and sends it as a call update. It needs
 * sip.peerFlow to hold a connection, or else it reports an error and returns. The offer comes from
 * the connection's audio flow, with its SDP adjusted for the publisher's codec, and errors in that
 * flow go to sip.setError.
 */
package app.janus.peer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

internal class SipCreateOfferAction(
    private val sip: SipPeerConnection,
    private val isMute: Boolean,
    private val viewModelScope: CoroutineScope
) {
        suspend fun createOffer() {
            sip.logger.d("createOffer")
            val peerConnection = sip.peerFlow.value
            if (peerConnection == null) {
                sip.setError(IllegalStateException("PeerConnection not init"))
                return
            }
            val audioState = sip.audioState()
            val offerFlow = peerConnection
                .getAudioFlow(audioState.isEnabled, isMute = isMute)
                .map {
                    // first() suspends until publisherConfigFlow has a value, and it is called
                    // again for each offer emitted.
                    adjustSdp(it, sip.publisherConfigFlow.first().codec)
                }
            launchCollect(sip.catchErrors(offerFlow, sip::setError), viewModelScope) {
                val job = sip.connectionJob
                // When the connection job is null or no longer active, the update is sent in a new
                // coroutine on viewModelScope instead of inline.
                if (job != null && job.isActive) {
                    sip.sendCallUpdate(it)
                } else {
                    viewModelScope.launch {
                        sip.sendCallUpdate(it)
                    }
                }
                // This runs right after the send or the launch, so in the launch branch it can run
                // before the update has gone out.
                peerConnection.setCompleted()
            }
        }
}
