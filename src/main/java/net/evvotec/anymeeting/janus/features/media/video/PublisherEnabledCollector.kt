/*
 * Passes each enabled decision to the manager's updatePublisher, together with the capturer given
 * at construction.
 */
package net.evvotec.anymeeting.janus.features.media.video

import capture.Capturer

class PublisherEnabledCollector(
    private val manager: VideoOutManager,
    private val capturer: Capturer
) {
    suspend fun handle(enabled: Boolean) {
        manager.updatePublisher(enabled, capturer)
    }
}
