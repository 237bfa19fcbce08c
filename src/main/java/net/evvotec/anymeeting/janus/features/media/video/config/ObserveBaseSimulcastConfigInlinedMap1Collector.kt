/*
 * Forwards the size of each received list downstream, so an empty list emits 0.
 */
package net.evvotec.anymeeting.janus.features.media.video.config

import kotlinx.coroutines.flow.FlowCollector

internal class ObserveBaseSimulcastConfigInlinedMap1Collector(
    private val downstream: FlowCollector<Int>
) : FlowCollector<List<*>> {
    override suspend fun emit(value: List<*>) {
        downstream.emit(value.size)
    }
}
