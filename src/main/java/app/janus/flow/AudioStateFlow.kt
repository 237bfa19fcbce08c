/*
 * Wraps a Boolean flow so that each value it yields is converted with AudioStatus.fromBoolean and
 * passed to the downstream collector. The source is collected only when the returned flow is
 * collected.
 */
package app.janus.flow

import net.evvotec.anymeeting.janus.data.model.peer.AudioStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

@Suppress("FunctionName")
fun AudioStateFlow(source: Flow<Boolean>): Flow<AudioStatus> {
    return object : Flow<AudioStatus> {
        override suspend fun collect(collector: FlowCollector<AudioStatus>) {
            source.collect(
                AudioStateCollector(collector = collector)
            )
        }
    }
}

class AudioStateCollector<T>(
    private val collector: FlowCollector<AudioStatus>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The unchecked cast throws ClassCastException if a non-Boolean value arrives.
        val state = AudioStatus.fromBoolean(value as Boolean)
        collector.emit(state)
    }
}
