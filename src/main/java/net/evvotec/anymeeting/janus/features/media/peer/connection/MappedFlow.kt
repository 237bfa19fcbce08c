/*
 * Turns each Boolean from an upstream flow into one emission of a fixed PeerSignal, so upstream
 * timing alone decides when the signal fires.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import v8.PeerSignal

// Replaces every upstream value with the given signal.
class MappedFlow(
    private val upstream: Flow<Boolean>,
    private val signal: PeerSignal
) : Flow<PeerSignal> {
    override suspend fun collect(collector: FlowCollector<PeerSignal>) {
        // Each collector starts its own upstream collection, wrapped so that every upstream value
        // becomes the signal.
        upstream.collect(MappedFlowCollector(collector, signal))
    }
}
