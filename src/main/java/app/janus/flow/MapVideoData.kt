/*
 * Turns capture info plus a stream id into an outgoing video entry whose sink and size come from
 * the capture info, and whose camera counts as loading until the capturer reports started.
 */
package app.janus.flow

import net.evvotec.anymeeting.janus.data.model.peer.CapturerState
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.call.config.VideoConnectionInfo
import app.call.config.VideoSyncInfo

// Builds the outgoing video entry; yields null until both inputs are present.
class MapVideoData : suspend (VideoSyncInfo?, String?) -> VideoConnectionInfo? {
    override suspend fun invoke(info: VideoSyncInfo?, streamId: String?): VideoConnectionInfo? {
        if (streamId == null || info == null) return null

        // The stream id only decides whether an entry is built and is never stored in it; both ids
        // are zero.
        return VideoConnectionInfo(
            attendeeId = 0L,
            feedId = 0L,
            isOutgoing = true,
            videoSink = info.videoSync,
            state = RtcPeerState.DISCONNECTED,
            isEnabled = true,
            width = info.width,
            height = info.height,
            isCameraLoading = info.state != CapturerState.STARTED
        )
    }
}
