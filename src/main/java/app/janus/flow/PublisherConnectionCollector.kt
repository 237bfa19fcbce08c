package app.janus.flow

import rtc.media.CaptureManager

class PublisherConnectionCollector(
    private val manager: VideoOutManager2,
    private val capturer: CaptureManager
) {
    /**
     * Called for every non-null decision, including repeats of the same value.
     */
    suspend operator fun invoke(enabled: Boolean) {
        manager.updatePublisher(enabled, capturer)
    }
}
