/*
 * Logs each new video flag and, given a previous value, applies it to the video track, then either
 * updates the config or tries to start the room.
 */
package app.janus.peer

internal class SubscriberVideoStateObserver internal constructor(
    private val subscriber: PeerConnectionSubscriber,
) : suspend (Boolean?, Boolean) -> Unit {
    override suspend operator fun invoke(videoEnabledValue: Boolean?, videoEnabled: Boolean) {
        subscriber.logger.d("videoEnabled: $videoEnabled")
        if (videoEnabledValue != null) {
            subscriber.peerFlow.value?.setTrackEnabled("video", videoEnabled)
            // The config is updated only once audio is enabled; otherwise startRoomIfReady
            // receives the flag.
            if (subscriber.audioStatusFlow.value.isEnabled) {
                subscriber.updateSubscriberConfig(videoEnabled = videoEnabled)
            } else {
                subscriber.startRoomIfReady(videoEnabled)
            }
        }
    }
}
