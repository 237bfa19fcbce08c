package app.janus.peer

import app.call.config.AudioState

internal class SubscriberAudioStateObserver internal constructor(
    private val subscriber: PeerConnectionSubscriber,
) : suspend (AudioState?, AudioState) -> Unit {
    override suspend operator fun invoke(audioState: AudioState?, audioStateNew: AudioState) {
        subscriber.logger.d("audioStatus: $audioStateNew")
        // Skips the first emission and any state where audio is disabled, so only unmute changes
        // on enabled audio are applied.
        if (audioState != null && audioStateNew.isEnabled) {
            subscriber.peerFlow.value?.setTrackEnabled("audio", audioStateNew.isUnmuted)
            subscriber.updateSubscriberConfig(audioEnabled = audioStateNew.isUnmuted)
        }
    }
}
