/*
 * Merges the error-count flows of all given peers into one stream and emits every count into the
 * collector.
 */
package media

import app.janus.peer.PeerConnectionBase
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.merge

internal class PeersIceErrorsFlatMap {
    /**
     * An empty peer list gives a merged flow that completes without emitting.
     */
    suspend operator fun invoke(
        collector: FlowCollector<Int>,
        peers: List<PeerConnectionBase>,
    ): Unit =
        collector.emitAll(
            merge(*peers.map { it.getErrorCount() }.toTypedArray()),
        )
}
