package app.network

import app.call.media.Bandwidth
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

internal class BandwidthFlatMapLatest(
    private val manager: MeetingNetworkManager,
) {

    /**
     * Emits every value from a new flow that runs BandwidthChangeAction for this bandwidth (it
     * emits none), and suspends until that flow completes.
     */
    suspend fun collect(collector: FlowCollector<Any>, bandwidth: Bandwidth) {
        collector.emitAll(flow<Any> { BandwidthChangeAction(manager, bandwidth)() })
    }
}
