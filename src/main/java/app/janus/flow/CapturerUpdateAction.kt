/*
 * Pushes a publisher config into a capture manager. Returns null when there is no manager and Unit
 * once the update has run.
 */
package app.janus.flow

import app.call.config.BasePublisherConfig
import rtc.media.CaptureManager

internal class CapturerUpdateAction {

    suspend operator fun invoke(
        capturer: CaptureManager?,
        config: BasePublisherConfig?,
    ): Unit? {
        if (capturer == null) return null
        capturer.updateConfig(config)
        return Unit
    }

}
