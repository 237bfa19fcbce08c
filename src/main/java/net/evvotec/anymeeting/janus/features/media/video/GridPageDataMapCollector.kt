/*
 * Picks the page at a fixed index out of each emitted list of grid pages and passes only that page
 * on.
 */
package net.evvotec.anymeeting.janus.features.media.video

import kotlinx.coroutines.flow.FlowCollector
import session.ActiveSessionRecord

class GridPageDataMapCollector(
        private val collector: FlowCollector<List<ActiveSessionRecord>>,
        private val index: Int
) : FlowCollector<@JvmSuppressWildcards List<List<ActiveSessionRecord>>> {

    override suspend fun emit(value: List<List<ActiveSessionRecord>>) {
        // An index out of range, for example 3 when only two pages exist, emits an empty list
        // instead of throwing.
        collector.emit(value.getOrNull(index) ?: emptyList())
    }

}
