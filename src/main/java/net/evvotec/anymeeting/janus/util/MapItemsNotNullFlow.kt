/*
 * Flow whose collect wraps the downstream collector in MapItemsNotNullCollector, so each upstream
 * list arrives transformed without null results.
 */
package net.evvotec.anymeeting.janus.util

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MapItemsNotNullFlow<T>(
    private val upstream: Flow<List<*>>,
    private val transform: (Any?) -> T?,
) : Flow<List<T>> {
    override suspend fun collect(collector: FlowCollector<List<T>>) {
        upstream.collect(MapItemsNotNullCollector(collector, transform))
    }
}
