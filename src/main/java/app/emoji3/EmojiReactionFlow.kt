/*
 * Wraps a flow of nullable initial node-event payloads so that collectors receive only the
 * non-null ones. Each collection creates a fresh filtering collector, and the upstream flow drives
 * every emission through it.
 */
package app.emoji3

import janus.event.NodeEventInitialPayload
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EmojiReactionFlow(
    private val upstream: Flow<NodeEventInitialPayload?>,
) : Flow<NodeEventInitialPayload> {
    override suspend fun collect(collector: FlowCollector<NodeEventInitialPayload>) {
        val inner = EmojiReactionFlowCollector(collector)
        upstream.collect(inner)
    }
}

class EmojiReactionFlowCollector(
    private val downstream: FlowCollector<NodeEventInitialPayload>,
) : FlowCollector<NodeEventInitialPayload?> {
    // Only non-null payloads are passed on
    override suspend fun emit(value: NodeEventInitialPayload?) {
        if (value != null) {
            downstream.emit(value)
        }
    }
}
