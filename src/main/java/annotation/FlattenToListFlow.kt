package annotation

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll

/**
 * Requires a non-empty array, since combining no flows would never emit.
 */
internal class FlattenToListFlow(
    private val flows: Array<out Flow<RtcPeerState>>
) : Flow<List<RtcPeerState>> {
    override suspend fun collect(collector: FlowCollector<List<RtcPeerState>>) {
        // Emits the latest value of every flow as one list whenever any of them changes.
        collector.emitAll(combine(*flows) { array -> array.toList() })
    }
}
