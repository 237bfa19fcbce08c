/*
 * Maps a descriptor to a Boolean stream: for the matching key it clears the remote-description
 * flag and wraps the peer's remote-description flow, otherwise it emits nothing.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.emitAll
import v8.PeerDescriptor

internal class RemoteDescriptionTransform(
    private val key: String,
    private val base: PeerConnectionBase
) {
    suspend fun transform(
        collector: FlowCollector<Boolean>,
        upstream: PeerDescriptor?
    ) {
        // A null upstream never equals the non-null key, so it takes the empty branch.
        val output: Flow<Boolean> = if (upstream?.key() == key) {
            // Cleared before the peer is looked up, so a missing peer still leaves it false.
            base.remoteDescriptionSet.value = false
            val rtcPeer = base.peerFlow.value
            rtcPeer?.remoteDescriptionFlow(upstream)?.let { remote ->
                RemoteDescriptionFlow(remote, upstream)
            } ?: error("RtcPeer not found")
        } else {
            emptyFlow()
        }

        collector.emitAll(output)
    }
}
