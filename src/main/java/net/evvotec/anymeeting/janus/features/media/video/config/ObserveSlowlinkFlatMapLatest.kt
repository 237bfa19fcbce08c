/*
 * Ignores each incoming value and emits the output of a fresh VideoCountTicker flow, which gives
 * one delayed snapshot of per-handle video counts.
 */
package net.evvotec.anymeeting.janus.features.media.video.config

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

internal class ObserveSlowlinkFlatMapLatest(private val manager: VideoSubscriberConfigManager) :
    suspend (FlowCollector<Any?>, Any?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        collector.emitAll(flow<Any?>(VideoCountTicker(manager)))
    }
}
