/*
 * Forwards to this collector a flow of lists holding the latest state of every given peer flow.
 */
package annotation

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend inline fun FlowCollector<List<RtcPeerState>>.cleanUpDisconnected(
    flows: Collection<Flow<RtcPeerState>>
) {
    // An empty collection emits exactly one empty list and then completes.
    val outFlow: Flow<List<RtcPeerState>> = if (flows.isEmpty()) {
        flowOf(emptyList())
    } else {
        FlattenToListFlow(flows.toList().toTypedArray())
    }
    emitAll(outFlow)
}
