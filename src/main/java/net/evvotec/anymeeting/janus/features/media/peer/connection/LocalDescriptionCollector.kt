package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.flow.FlowCollector
import v8.PeerDescriptor

// Re-emits the peer descriptor for every local description update.
internal class LocalDescriptionCollector(
    private val downstream: FlowCollector<PeerDescriptor?>,
    private val peerKey: PeerDescriptor?
) : FlowCollector<Boolean> {
    /**
     * The Boolean value is ignored; each update re-emits the same descriptor key.
     */
    override suspend fun emit(value: Boolean) {
        downstream.emit(peerKey)
    }
}
