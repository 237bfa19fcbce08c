/*
 * Builds a flow that is true while the uplink limit mode forbids videos or the video limit has
 * been reached.
 */
package net.evvotec.anymeeting.janus.features.media.video

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.f_2

internal class UpLinkFlowProvider(
    private val self: VideoOutManager
) : Function0<Flow<Boolean>> {
    override fun invoke(): Flow<Boolean> {
        val upLinkMode = self.upLinkLimitMode
        // combine recomputes the flag each time either source flow emits.
        return f_2.p(combine(upLinkMode, self.isVideoLimitReached) { bandwidthLimitMode, shouldModeBeForbidden ->
            bandwidthLimitMode.forbidVideos() || shouldModeBeForbidden
        })
    }
}
