/*
 * Turns a flow of lists into a flow of their sizes: collecting it collects the upstream once
 * through ListSizeCollector, which emits each list's size.
 */
package video.config

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ListSizeFlow<T>(private val upstream: Flow<List<T>>) : Flow<Int> {

    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(ListSizeCollector(collector))
    }

    class ListSizeCollector<T>(private val collector: FlowCollector<Int>) : FlowCollector<List<T>> {
        override suspend fun emit(value: List<T>) {
            // An empty list emits 0.
            collector.emit(value.size)
        }
    }
}
