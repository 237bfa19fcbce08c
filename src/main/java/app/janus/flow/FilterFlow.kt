/*
 * Adapts a flow of video entries into a nullable flow by wrapping the downstream collector, so
 * each upstream emission is checked and forwarded one at a time.
 */
package app.janus.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.call.config.VideoConnectionInfo

// Passes enabled entries through and replaces disabled ones with null.
class FilterFlow(private val upstream: Flow<VideoConnectionInfo>) : Flow<VideoConnectionInfo?> {
    override suspend fun collect(collector: FlowCollector<VideoConnectionInfo?>) {
        upstream.collect(FilterCollector(collector))
    }

    private class FilterCollector(private val collector: FlowCollector<VideoConnectionInfo?>) :
        FlowCollector<VideoConnectionInfo> {
        override suspend fun emit(value: VideoConnectionInfo) {
            // Emission suspends until downstream accepts it, which keeps upstream order.
            collector.emit(if (value.isEnabled) value else null)
        }
    }
}
