/*
 * Maps each peer state from the upstream flow to its isConnected flag, emitting one Boolean per
 * upstream value in the same order.
 */
package screenshare

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConnectedStateFlow(private val upstream: Flow<RtcPeerState>) :
    Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(ConnectedStateCollector(collector))

    }

    class ConnectedStateCollector<T>(private val collector: FlowCollector<Boolean>) :
        FlowCollector<T> {
        override suspend fun emit(value: T) {

            // The cast holds for the use in collect, where upstream emits RtcPeerState; any other
            // value would throw ClassCastException.
            val isConnected = (value as RtcPeerState).isConnected
            collector.emit(isConnected)
        }
    }
}
