/*
 * Applies each enabled flag through VideoOutManager.updatePublisher, together with the fixed
 * manager and capturer.
 */
package app.janus.flow

import video.VideoOutManager

import rtc.media.CaptureManager

class PublisherConnectionCollector(
    private val manager: VideoOutManager,
    private val capturer: CaptureManager
) {
    suspend operator fun invoke(enabled: Boolean) {
        VideoOutManager.updatePublisher(manager, enabled, capturer)
    }
}
