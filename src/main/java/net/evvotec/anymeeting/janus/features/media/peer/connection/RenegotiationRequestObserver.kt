/*
 * Answers a capturer's renegotiation request. It reads the camera and mic state from the
 * publisher, sets the video track's enabled flag to match the camera, and then creates a new
 * offer.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/** Handles a renegotiation request from the capturer by sending a new offer when any track is enabled. */
internal class RenegotiationRequestObserver(
    private val publisher: PeerConnectionPublisher,
    private val scope: CoroutineScope,
) {
    suspend operator fun invoke() {
        with(publisher) {
            val isCameraEnabled = isCameraEnabled()
            // first() suspends until audioStatusFlow emits.
            val isMicEnabled = audioStatusFlow.first().isEnabled
            log.d("capturer requested renegotiation, cameraEnabled:$isCameraEnabled micEnabled:$isMicEnabled")
            // When both the camera and the mic are off, no offer is sent and the video track flag
            // is left unchanged.
            if (isCameraEnabled || isMicEnabled) {
                publisherConfigFlow.value?.setTrackEnabled(
                    "video",
                    isCameraEnabled,
                )
                createOffer(scope, iceRestart = false)
            }
        }
    }
}
