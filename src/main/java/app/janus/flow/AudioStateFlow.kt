package app.janus.flow

import app.call.config.AudioState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

@Suppress("FunctionName")
fun AudioStateFlow(source: Flow<Boolean>): Flow<AudioState> {
    // Cold flow: each collect subscribes to source anew and maps every value as it arrives.
    return object : Flow<AudioState> {
        override suspend fun collect(collector: FlowCollector<AudioState>) {
            source.collect(
                AudioStateCollector(collector = collector)
            )
        }
    }
}

class AudioStateCollector<T>(
    private val collector: FlowCollector<AudioState>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast fails with ClassCastException if the collector is used with a non-Boolean
        // source; AudioStateFlow only passes Boolean flows.
        val state = AudioState.fromBoolean(value as Boolean)
        collector.emit(state)
    }
}
