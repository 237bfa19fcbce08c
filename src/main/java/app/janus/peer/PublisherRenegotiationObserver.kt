/*
 * Handles a capturer renegotiation request by enabling the video track to match camera readiness
 * and sending a new offer.
 */
package app.janus.peer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

class PublisherRenegotiationObserver(private val publisher: PeerConnectionPublisher, private val frame: CoroutineScope) {
    suspend operator fun invoke() {
        val cameraStatus: Boolean = publisher.isVideoReadyBridge()
        val micEnabled = publisher.videoStateBridge.first().isEnabled
        publisher.logger.d("capturer requested renegotiation, cameraEnabled:$cameraStatus micEnabled:$micEnabled")
        // When both camera and mic are off, no offer is sent and the video track is left
        // unchanged.
        if (cameraStatus || micEnabled) {
            publisher.videoConfigFlow.value?.setTrackEnabled("video", cameraStatus)
            publisher.createOffer(frame,false)
        }

    }
}
