package net.evvotec.anymeeting.janus.features.media.peer.connection

import net.evvotec.anymeeting.janus.data.model.peer.AudioStatus

/** Mirrors the microphone status onto the publisher's audio track. */
internal class AudioStatusObserver(
    private val publisher: PeerConnectionPublisher,
) {
    suspend operator fun invoke(status: AudioStatus) {
        with(publisher) {
            log.d("micStatus: $status")
            // With no publisher config yet, the status change is dropped rather than queued, so it
            // is not replayed later.
            publisherConfigFlow.value?.setTrackEnabled("audio", status.isUnmuted)
        }
    }
}
