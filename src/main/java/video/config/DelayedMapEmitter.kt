/*
 * Waits two seconds and then emits the captured map once; cancelling the collection during the
 * wait drops the emission.
 */
package video.config

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class DelayedMapEmitter(
    private val configs: Map<Long, Int>
) : suspend (FlowCollector<Map<Long, Int>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Map<Long, Int>>) {
        delay(2000L)
        collector.emit(configs)
    }
}
