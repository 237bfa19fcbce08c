/*
 * Maps the peer state, connection config, video flag, peer and session id into one
 * VideoConnectionInfo.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import net.evvotec.anymeeting.janus.data.datasource.webrtc.IRtcPeer
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import net.evvotec.anymeeting.janus.data.model.peer.VideoConnectionInfo

internal class VideoDataMapper(
    private val subscriber: PeerConnectionSubscriber,
) {
    operator fun invoke(
        state: RtcPeerState,
        config: ConfigurationSubscriberConnection,
        videoEnabled: Boolean,
        peer: IRtcPeer?,
        sessionId: Long?,
    ): VideoConnectionInfo = VideoConnectionInfo(
        config.connectionId,
        config.feedId,
        false,
        peer?.videoTrack,
        state,
        videoEnabled,
        sessionId,
    )
}
