@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package net.evvotec.anymeeting.janus.features.media.video

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal
import s9.ActiveSessionRecord

@Suppress("UNCHECKED_CAST")
class FlattenToListFlow(
    private val flows: Array<Flow<ActiveSessionRecord>>
) : Flow<List<ActiveSessionRecord>> {

    // Emits the latest value of every flow as one list whenever any of them changes.
    override suspend fun collect(collector: FlowCollector<List<ActiveSessionRecord>>) {
        // Waits until every flow has emitted once; list order matches the order of flows.
        collector.combineInternal(
            flows,
            FlattenToListArrayFactory(flows)::invoke
        ) { values ->
            FlattenToListCombiner().invoke(this, values)
        }
    }
}
