/*
 * Flow adapter that, on each collection, sends every list of pages through
 * GridPageDataMapCollector, so downstream gets only the page at index or an empty list.
 */
package net.evvotec.anymeeting.janus.features.media.video

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import session.ActiveSessionRecord

class GridPageDataMapper(
        private val upstream: Flow<List<@JvmSuppressWildcards List<ActiveSessionRecord>>>,
        private val index: Int
) : Flow<List<ActiveSessionRecord>> {

    override suspend fun collect(collector: FlowCollector<List<ActiveSessionRecord>>) {
        upstream.collect(GridPageDataMapCollector(collector, index))
    }

}
