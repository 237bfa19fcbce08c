/*
 * Rebuilds each Jsep from the source flow with the same type and with its SDP passed through
 * SdpCodecFilter.insertRtxBeforeH264, then emits the result downstream.
 */
package app.janus.peer

import janus.message.Jsep
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MappedPublisherFlow internal constructor(
    private val source: Flow<Jsep>,
) : Flow<Jsep> {
    override suspend fun collect(collector: FlowCollector<Jsep>) {
        source.collect(MappedPublisherFlowCollector(collector))
    }

    private class MappedPublisherFlowCollector internal constructor(
        private val collector: FlowCollector<Jsep>,
    ) : FlowCollector<Jsep> {
        override suspend fun emit(value: Jsep) {
            // Each input yields exactly one output, in the same order.
            collector.emit(Jsep(value.type, SdpCodecFilter.insertRtxBeforeH264(value.sdp)))
        }
    }
}
