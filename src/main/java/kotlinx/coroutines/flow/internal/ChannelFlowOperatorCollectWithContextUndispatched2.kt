package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.flow.FlowCollector

/** Lets the operator collect its upstream into the given collector. */
internal class ChannelFlowOperatorCollectWithContextUndispatched2(
    private val operator: ChannelFlowOperator<Any?, Any?>
) {
    /**
     * Hands the collector straight to the operator, so collection runs in the caller's context
     * without a dispatch.
     */
    suspend fun invoke(collector: FlowCollector<Any?>) {
        operator.f(collector)
    }
}
