/*
 * Turns a stream of optional connection info into a stream of mapped peer states. Each collect
 * call collects the source anew through a wrapping collector. Every upstream value therefore
 * yields exactly one mapper result downstream, in order, with no buffering in between.
 */
package app.call.participants

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.call.config.VideoConnectionInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MappedFlow(
    private val source: Flow<VideoConnectionInfo?>,
    private val mapper: (RtcPeerState) -> Any?
) : Flow<Any?> {

    override suspend fun collect(collector: FlowCollector<Any?>) {
        source.collect(MappedFlowCollector(collector, mapper))
    }

    internal class MappedFlowCollector(
        private val collector: FlowCollector<Any?>,
        private val mapper: (RtcPeerState) -> Any?
    ) : FlowCollector<VideoConnectionInfo?> {

        // A missing connection or state counts as disposed
        override suspend fun emit(value: VideoConnectionInfo?) {
            collector.emit(mapper(value?.state ?: RtcPeerState.DISPOSED))
        }

    }
}
