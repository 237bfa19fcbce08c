package app.network

import app.call.media.Bandwidth
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class BandwidthFlatMapLatest(
    private val manager: MeetingNetworkManager,
) {

    /**
     * Emits every value from a new BandwidthChangeAction flow for this bandwidth, and suspends
     * until that flow completes.
     */
    suspend fun collect(collector: FlowCollector<Any>, bandwidth: Bandwidth) {
        collector.emitAll(BandwidthChangeAction(manager, bandwidth)())
    }
}
