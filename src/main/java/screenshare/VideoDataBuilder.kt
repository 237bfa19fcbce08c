/*
 * Builds local connection info from capturer sync data when both sync info and a publisher session
 * are present, else null.
 */
package screenshare

import net.evvotec.anymeeting.janus.data.model.peer.CapturerState
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.call.config.SourcePublisherConfig
import app.call.config.VideoConnectionInfo
import app.call.config.VideoSyncInfo

class VideoDataBuilder(private val video: VideoSyncInfo?, private val session: SourcePublisherConfig?) {

    fun build() =
        video.takeIf { session != null && it != null }
            ?.let {
                // Stats start at zero and peer state at DISCONNECTED; isPaused is true for any
                // capturer state other than STARTED.
                VideoConnectionInfo(
                    videoBitrate = 0,
                    packetLoss = 0,
                    isEnabled = true,
                    videoSync = it.videoSync,
                    peerState = RtcPeerState.DISCONNECTED,
                    isLocal = true,
                    width = it.width,
                    height = it.height,
                    isPaused = it.state != CapturerState.STARTED
                )
            }
}
