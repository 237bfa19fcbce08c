/*
 * Clears the manager's current publisher by setting the publishers value to null.
 */
package app.janus.flow

import video.VideoOutManager

import rtc.media.CaptureManager

class PublisherStateReset(private val manager: VideoOutManager) {

    suspend fun invoke(captureManager: CaptureManager?) {
        manager.publishers.value = null
    }
}
