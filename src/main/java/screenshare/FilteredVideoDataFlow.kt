/*
 * Wraps a connection-info flow so each disabled value reaches the collector as null instead of
 * being dropped.
 */
package screenshare

import app.call.config.VideoConnectionInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FilteredVideoDataFlow(private val source: Flow<VideoConnectionInfo>) : Flow<VideoConnectionInfo?> {

    override suspend fun collect(collector: FlowCollector<VideoConnectionInfo?>) =
        source.collect(FilteringCollector(collector))

    class FilteringCollector(
        private val delegate: FlowCollector<VideoConnectionInfo?>
    ) : FlowCollector<VideoConnectionInfo> {

        // Keeps one output per input, e.g. isEnabled false emits null, while true emits the value
        // itself.
        override suspend fun emit(value: VideoConnectionInfo) =
            delegate.emit(value.takeIf { it.isEnabled })
    }
}
