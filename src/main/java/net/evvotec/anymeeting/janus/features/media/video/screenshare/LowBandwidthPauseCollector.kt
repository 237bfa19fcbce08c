/*
 * Forwards bandwidth limit modes to the manager as a LOW_BANDWIDTH pause flag.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import net.evvotec.anymeeting.janus.data.model.peer.PauseReason
import net.evvotec.anymeeting.janus.data.model.settings.BandwidthLimitMode

internal class LowBandwidthPauseCollector(private val manager: ScreenshareInManager) {
    operator fun invoke(value: BandwidthLimitMode) {
        // The pause flag is whatever forbidVideos() reports for this mode.
        manager.updatePauseReason(value.forbidVideos(), PauseReason.LOW_BANDWIDTH)
    }
}
