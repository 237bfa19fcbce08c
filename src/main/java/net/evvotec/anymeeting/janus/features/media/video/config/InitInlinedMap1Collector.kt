package net.evvotec.anymeeting.janus.features.media.video.config

import kotlinx.coroutines.flow.FlowCollector

internal class InitInlinedMap1Collector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Any?> {
    /**
     * Expects each value to be a Pair whose first element is a Number; anything else throws
     * ClassCastException.
     */
    override suspend fun emit(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        val (activeStreamsCount, _) = value as Pair<Number, *>
        // Emits true only when at least one stream is active.
        downstream.emit(activeStreamsCount.toInt() > 0)
    }
}
