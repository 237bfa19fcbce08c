/*
 * Exposes the publisher's video connection info mapping as a standalone object. Callers can then
 * combine peer state, the video-enabled flag, camera info and the init timestamp without entering
 * a with(publisher) block themselves.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import net.evvotec.anymeeting.janus.data.model.peer.VideoCaptureInfo
import net.evvotec.anymeeting.janus.data.model.peer.VideoConnectionInfo

/** Delegates to the publisher's transformVideoConnectionInfo. */
internal class VideoConnectionInfoTransform(
    private val publisher: PeerConnectionPublisher,
) {
    /**
     * Returns null whenever the publisher's mapping does, so callers must handle a missing result.
     */
    fun transform(
        peerState: RtcPeerState,
        isVideoEnabled: Boolean,
        cameraInfo: VideoCaptureInfo,
        initTimestamp: Long?,
    ): VideoConnectionInfo? =
        with(publisher) {
            transformVideoConnectionInfo(
                peerState,
                isVideoEnabled,
                cameraInfo,
                initTimestamp,
            )
        }
}
