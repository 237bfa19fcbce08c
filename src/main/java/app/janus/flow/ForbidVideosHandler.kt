/*
 * When the restriction forbids videos, this clears the room id and emits a typed error to
 * mediaState. The low-bandwidth pause reason is then set from the forbid flag either way.
 */
package app.janus.flow

import video.VideoOutManager

import net.evvotec.anymeeting.janus.data.model.peer.PauseReason
import app.call.media.VideoRestriction
import errors.BasicTypedException

class ForbidVideosHandler(private val manager: VideoOutManager) {

    suspend fun invoke(restriction: VideoRestriction) {
        val forbid = restriction.forbidVideos()
        if (forbid) {
            manager.setRoomId(null)
            manager.mediaState.emit(BasicTypedException(1))
        }
        manager.setPauseReason(forbid, PauseReason.LOW_BANDWIDTH)
    }
}
