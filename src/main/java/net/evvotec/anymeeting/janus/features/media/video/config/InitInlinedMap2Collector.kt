/*
 * Emits the element count of each upstream value downstream; the cast fails for a null value or
 * for any value that is not a Collection.
 */
package net.evvotec.anymeeting.janus.features.media.video.config

import kotlinx.coroutines.flow.FlowCollector

internal class InitInlinedMap2Collector(
    private val downstream: FlowCollector<Int>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val streamIds = value as Collection<*>
        downstream.emit(streamIds.size)
    }
}
