/*
 * Maps a flow of lists to a flow of their sizes; each collect call collects upstream anew through
 * ObserveBaseSimulcastConfigInlinedMap1Collector.
 */
package net.evvotec.anymeeting.janus.features.media.video.config

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveBaseSimulcastConfigInlinedMap1(
    private val upstream: Flow<List<*>>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(ObserveBaseSimulcastConfigInlinedMap1Collector(collector))
    }
}
