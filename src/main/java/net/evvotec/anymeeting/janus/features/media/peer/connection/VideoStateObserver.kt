package net.evvotec.anymeeting.janus.features.media.peer.connection

internal class VideoStateObserver(
    private val subscriber: PeerConnectionSubscriber,
) {
    suspend operator fun invoke(oldValue: Boolean?, newValue: Boolean) = with(subscriber) {
        logger.d("videoEnabled: $newValue")
        // A null old value is the first emission, so the initial state is only observed and
        // nothing is sent to the peer or server.
        oldValue?.let {
            peerFlow.value?.setMediaEnabled(
                mediaKey = "video",
                enabled = newValue,
            )
            // The subscriber config is only updated while audio is enabled; otherwise the video state is sent on its own
            if (audioStatusFlow.value.isEnabled) {
                updateSubscriberConfig(videoEnabled = newValue)
            } else {
                sendVideoState(newValue)
            }
        }
    }
}
