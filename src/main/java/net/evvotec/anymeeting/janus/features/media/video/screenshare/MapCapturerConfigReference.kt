/*
 * Exposes the host's config mapping as an invocable object taking a primary status plus an
 * optional publisher config, optional multi-share settings and optional content.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import net.evvotec.anymeeting.janus.data.model.attendee.Content
import net.evvotec.anymeeting.janus.data.model.peer.VideoPublisherConfig
import net.evvotec.anymeeting.janus.data.model.screenshare.ScreenSharePrimaryStatus
import net.evvotec.anymeeting.janus.data.model.settings.MultiShareConfig

// Forwards to the host's mapScreenShareCapturerConfig.
private class MapCapturerConfigReference(private val host: ScreenShareOutManager) {

  /**
   * Returns the host's result unchanged, so a null from the host stays null with no default
   * applied here.
   */
  suspend operator fun invoke(
    status: ScreenSharePrimaryStatus,
    config: VideoPublisherConfig?,
    settings: MultiShareConfig?,
    capturer: Content?
  ): VideoPublisherConfig? = host.mapScreenShareCapturerConfig(status, config, settings, capturer)
}
