package app.janus.flow

import rtc.media.CaptureManager

class PublisherStateReset(private val manager: VideoOutManager2) {

    /**
     * The capture manager is ignored; any call just clears the publisher.
     */
    suspend fun invoke(captureManager: CaptureManager) {
        manager.getPublishers().value = null
    }
}
