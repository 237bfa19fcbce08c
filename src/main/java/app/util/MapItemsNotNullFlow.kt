/*
 * Turns each collection from the upstream flow into a list of transformed items, leaving out items
 * whose transform gives null, with one list per upstream emission.
 */
package app.util

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MapItemsNotNullFlow<I, O : Any>(
    private val origin: Flow<Collection<I>>,
    private val transform: (I) -> O?
) : Flow<List<O>> {
    override suspend fun collect(collector: FlowCollector<List<O>>) {
        origin.collect { list ->
            collector.emit(
                list.mapNotNull { item ->
                    transform.invoke(item)
                }
            )
        }
    }
}
