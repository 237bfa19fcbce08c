package net.evvotec.anymeeting.janus.features.media.peer.connection

import net.evvotec.anymeeting.janus.data.model.peer.AudioStatus

/**
 * Mirrors the microphone status onto the connection it was made for: the publisher's audio track,
 * or the subscriber's received audio.
 */
internal class AudioStatusObserver private constructor(
    private val publisher: PeerConnectionPublisher?,
    private val subscriber: PeerConnectionSubscriber?,
) {
    constructor(publisher: PeerConnectionPublisher) : this(publisher, null)

    constructor(subscriber: PeerConnectionSubscriber) : this(null, subscriber)

    /** Mirrors the microphone status onto the publisher's audio track. */
    suspend operator fun invoke(status: AudioStatus) {
        with(checkNotNull(publisher)) {
            log.d("micStatus: $status")
            // With no publisher config yet, the status change is dropped rather than queued, so it
            // is not replayed later.
            publisherConfigFlow.value?.setTrackEnabled("audio", status.isUnmuted)
        }
    }

    /**
     * Changes are acted on only while the new status is enabled, and never on the first emission
     * where the old value is null.
     */
    suspend operator fun invoke(oldValue: AudioStatus?, newValue: AudioStatus) = with(checkNotNull(subscriber)) {
        logger.d("audioStatus: $newValue")
        oldValue.takeIf { _ -> newValue.isEnabled }
            ?.let { _ ->
                peerFlow.value?.setMediaEnabled(
                    mediaKey = "audio",
                    enabled = newValue.isUnmuted,
                )
                // Only the mute state is passed, so video and simulcast settings are left as they
                // are.
                updateSubscriberConfig(
                    unmuted = newValue.isUnmuted,
                )
            }
    }
}
