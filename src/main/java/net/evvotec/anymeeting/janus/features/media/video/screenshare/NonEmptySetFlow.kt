/*
 * Turns a flow of sets into a flow of booleans. It emits true for each non-empty set. The upstream
 * is collected only when this flow is collected, through a wrapping collector.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps set elements to boolean indicating if set is not empty.
 */
class NonEmptySetFlow(
    private val upstream: Flow<Set<*>>
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(Collector(collector))
    }

    private class Collector(
        private val collector: FlowCollector<Boolean>
    ) : FlowCollector<Set<*>> {

        override suspend fun emit(value: Set<*>) = collector.emit(value.isNotEmpty())
    }
}
