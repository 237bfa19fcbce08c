/*
 * Forwards each publish flag, with the held capturer, to updateSharingState.
 */
package screenshare

import rtc.media.CaptureManager

class PublisherEnabledCollector(private val outManager: ScreenShareOutManager, private val capturer: CaptureManager) {

    suspend fun collect(started: Boolean) = outManager.updateSharingState(started, capturer)
}
