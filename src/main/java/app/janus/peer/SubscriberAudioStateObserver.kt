/*
 * Logs each new audio status and, given a previous status, applies the new unmuted flag to the
 * track and to the subscriber config.
 */
package app.janus.peer

import net.evvotec.anymeeting.janus.data.model.peer.AudioStatus

internal class SubscriberAudioStateObserver internal constructor(
    private val subscriber: PeerConnectionSubscriber,
) : suspend (AudioStatus?, AudioStatus) -> Unit {
    override suspend operator fun invoke(audioState: AudioStatus?, audioStateNew: AudioStatus) {
        subscriber.logger.d("audioStatus: $audioStateNew")
        // Nothing beyond the log happens when the previous status is null or the new one is not
        // enabled.
        if (audioState != null && audioStateNew.isEnabled) {
            // With no peer, the track step is skipped but the config still updates.
            subscriber.peerFlow.value?.setTrackEnabled("audio", audioStateNew.isUnmuted)
            subscriber.updateSubscriberConfig(audioEnabled = audioStateNew.isUnmuted)
        }
    }
}
