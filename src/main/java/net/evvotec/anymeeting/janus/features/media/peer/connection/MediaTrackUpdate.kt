/*
 * Reapplies the subscriber's current audio and video settings to a peer when one of its tracks
 * becomes active.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import peer.MediaPeer
import peer.TrackEvent

internal class MediaTrackUpdate(
    private val peer: MediaPeer,
    private val subscriber: PeerConnectionSubscriber
) {

    suspend fun handle(event: TrackEvent) {
        if (event.isActive) {
            // Inactive events and other kinds are ignored; both values are read when the event
            // arrives.
            when (event.kind) {
                "audio" -> peer.setTrackState(
                    "audio",
                    subscriber.audioStatusFlow.value.isUnmuted
                )

                "video" -> peer.setTrackState("video", subscriber.videoEnabledFlow.value)
            }
        }
    }
}
