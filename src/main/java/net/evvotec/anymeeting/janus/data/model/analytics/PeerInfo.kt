/*
 * Pairs a peer's kind (audio, or inbound or outbound video or screenshare) with its RTC state and
 * numeric id.
 */
package net.evvotec.anymeeting.janus.data.model.analytics

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState

data class PeerInfo(
    val type: Type,
    val state: RtcPeerState,
    val id: Int
) {
    enum class Type {
        AUDIO, VIDEO_IN, SCREENSHARE_IN, VIDEO_OUT, SCREENSHARE_OUT
    }
}
