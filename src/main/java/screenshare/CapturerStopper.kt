/*
 * Stops the held capture manager with the share config at most once for each instance.
 */
package screenshare

import app.call.config.SourcePublisherConfig
import rtc.media.CaptureManager

internal class CapturerStopper(
    private var capturer: CaptureManager?,
    private val shareConfig: SourcePublisherConfig
) {
    suspend operator fun invoke() {
        capturer?.let {
            // The reference is cleared before the suspending stop, so a repeated call on this
            // instance skips stopping.
            capturer = null
            it.stop(shareConfig)
        }
    }
}
