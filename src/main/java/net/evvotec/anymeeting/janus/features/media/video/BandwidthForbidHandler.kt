/*
 * Emits an outgoing-video bandwidth disable reason on the manager's videoDisableReason flow when
 * the given limit mode forbids videos, and otherwise does nothing.
 */
package net.evvotec.anymeeting.janus.features.media.video

import net.evvotec.anymeeting.janus.data.model.errors.VideoDisableReason
import net.evvotec.anymeeting.janus.data.model.settings.BandwidthLimitMode
import reasons.BandwidthDisableReason

internal suspend fun handleBandwidthForbid(self: VideoOutManager, forbid: BandwidthLimitMode) {
    if (!forbid.forbidVideos()) {
        return
    }
    self.videoDisableReason.emit(BandwidthDisableReason(VideoDisableReason.VideoType.OUTGOING))
}
