/*
 * Switches a descriptor stream to the current peer's local-description flow, re-emitting the
 * upstream descriptor for each value that flow produces.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.flow.FlowCollector
import v8.PeerDescriptor

internal class LocalDescriptionTransform(private val base: PeerConnectionBase) {
    suspend fun transform(
        collector: FlowCollector<PeerDescriptor?>,
        upstream: PeerDescriptor?
    ) {
        val rtcPeer = base.peerFlow.value
        // Throws IllegalStateException when no peer is held yet.
        val flow = rtcPeer?.localDescriptionFlow(upstream) ?: error("RtcPeer not found")
        val localCollector = LocalDescriptionCollector(collector, upstream)
        flow.collect(localCollector)
    }
}
