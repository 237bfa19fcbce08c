/*
 * Applies a microphone status change to the publisher's audio track.
 */
package app.janus.peer

import net.evvotec.anymeeting.janus.data.model.peer.AudioStatus

class PublisherMicStatusObserver(private val publisher: PeerConnectionPublisher) {
    suspend operator fun invoke(micStatus: AudioStatus) {
        publisher.logger.d("micStatus: $micStatus")
        // When no video config is set yet, the status is only logged.
        publisher.videoConfigFlow.value?.setTrackEnabled("audio", micStatus.isUnmuted)
    }
}
