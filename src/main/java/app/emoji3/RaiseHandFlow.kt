/*
 * Filters nulls out of a flow of initial node-event payloads. Each collection wraps the downstream
 * collector in a RaiseHandFlowCollector that forwards only non-null values, and the upstream flow
 * then drives all emissions through it.
 */
package app.emoji3

import janus.event.NodeEventInitialPayload
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RaiseHandFlow(
    private val upstream: Flow<NodeEventInitialPayload?>,
) : Flow<NodeEventInitialPayload> {
    override suspend fun collect(collector: FlowCollector<NodeEventInitialPayload>) {
        val inner = RaiseHandFlowCollector(collector)
        upstream.collect(inner)
    }
}

class RaiseHandFlowCollector(
    private val downstream: FlowCollector<NodeEventInitialPayload>,
) : FlowCollector<NodeEventInitialPayload?> {
    // Only non-null payloads are passed on
    override suspend fun emit(value: NodeEventInitialPayload?) {
        if (value != null) {
            downstream.emit(value)
        }
    }
}
