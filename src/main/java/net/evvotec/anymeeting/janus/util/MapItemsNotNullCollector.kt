/*
 * Casts each upstream value to a collection, maps its items with transform, drops null results and
 * emits that list downstream.
 */
package net.evvotec.anymeeting.janus.util

import kotlinx.coroutines.flow.FlowCollector

class MapItemsNotNullCollector<T>(
    private val downstream: FlowCollector<List<T>>,
    private val transform: (Any?) -> T?,
) : FlowCollector<Any?> {
    override suspend fun emit(list: Any?) {
        downstream.emit((list as Collection<Any?>).mapNotNull(transform))
    }
}
