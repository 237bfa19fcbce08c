/*
 * Wraps a peer's track event flow so each event passes through a MediaTrackUpdate before reaching
 * collectors; nothing runs until the returned flow is collected.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import peer.MediaPeer
import peer.TrackEvent

internal class MediaTrackObservers(
    private val subscriber: PeerConnectionSubscriber
) {

    fun observe(
        peer: MediaPeer
    ): Flow<TrackEvent> {
        val tracks = peer.trackEvents.flow
        val update = MediaTrackUpdate(peer, subscriber)
        return tracks.onEach { update.handle(it) }
    }
}
