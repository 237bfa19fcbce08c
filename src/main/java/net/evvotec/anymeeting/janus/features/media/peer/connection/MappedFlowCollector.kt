/*
 * Collector used by MappedFlow that passes its fixed signal downstream once for each value it
 * receives.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.flow.FlowCollector
import v8.PeerSignal

class MappedFlowCollector<T>(
    private val downstream: FlowCollector<PeerSignal>,
    private val signal: PeerSignal
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A non-Boolean value throws ClassCastException before anything is emitted; the value is
        // otherwise discarded.
        value as Boolean
        downstream.emit(signal)
    }
}
