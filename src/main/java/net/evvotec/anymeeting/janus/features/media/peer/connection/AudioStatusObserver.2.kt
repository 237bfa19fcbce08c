package net.evvotec.anymeeting.janus.features.media.peer.connection

import net.evvotec.anymeeting.janus.data.model.peer.AudioStatus

internal class AudioStatusObserver(
    private val subscriber: PeerConnectionSubscriber,
) {
    /**
     * Changes are acted on only while the new status is enabled, and never on the first emission
     * where the old value is null.
     */
    suspend operator fun invoke(oldValue: AudioStatus?, newValue: AudioStatus) = with(subscriber) {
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
