/*
 * Exposes the manager's screen-share capturer config mapping as a suspend callable object. It
 * passes the source, the optional previous publisher config, the multi-share config and the
 * optional content straight through.
 */
package screenshare

import app.call.config.VideoPublisherConfig
import app.call.media.MultiShareConfig
import attendee.Content
import rtc.media.IScreenShareData

internal class CapturerConfigMapperRef(
    private val manager: ScreenShareOutManager
) {
    suspend operator fun invoke(
        source: IScreenShareData,
        state: VideoPublisherConfig?,
        config: MultiShareConfig,
        sourceConfig: Content?
    ) = manager.mapScreenShareCapturerConfig(source, state, config, sourceConfig)
}
