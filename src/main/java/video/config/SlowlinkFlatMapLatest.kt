/*
 * Turns each incoming map into an inner flow that re-emits it after DelayedMapEmitter's two-second
 * delay, and forwards that emission to the collector.
 */
package video.config

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

internal class SlowlinkFlatMapLatest : suspend (FlowCollector<Map<Long, Int>>, Map<Long, Int>) -> Unit {
    override suspend fun invoke(upstream: FlowCollector<Map<Long, Int>>, configs: Map<Long, Int>) {
        upstream.emitAll(flow<Map<Long, Int>> { DelayedMapEmitter(configs).invoke(this) })
    }
}
