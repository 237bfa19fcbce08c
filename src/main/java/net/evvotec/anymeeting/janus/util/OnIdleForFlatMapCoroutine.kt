/*
 * Re-emits one chunk downstream after waiting millis, by wrapping it in a one-item flow whose
 * onEach delays first.
 */
package net.evvotec.anymeeting.janus.util

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onEach

class OnIdleForFlatMapCoroutine(
    private val millis: Long,
) : suspend (FlowCollector<Any?>, Any?) -> Unit {
    override suspend operator fun invoke(collector: FlowCollector<Any?>, chunk: Any?) {
        // emitAll suspends through the delay, holding upstream back millis per chunk.
        collector.emitAll(
            flowOf(chunk)
                .onEach(OnIdleForDelayCoroutine(millis))
        )
    }
}
