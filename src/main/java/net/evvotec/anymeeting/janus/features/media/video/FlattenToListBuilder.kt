/*
 * Turns a collection of record flows into one flow of lists, where each list holds the latest
 * record of every flow, and forwards it to the collector.
 */
package net.evvotec.anymeeting.janus.features.media.video

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import s9.ActiveSessionRecord

@Suppress("UNCHECKED_CAST")
class FlattenToListBuilder {

    suspend operator fun invoke(
        collector: FlowCollector<List<ActiveSessionRecord>>,
        flows: Collection<Flow<ActiveSessionRecord>>
    ) {
        // An empty collection emits a single empty list and completes, without building a
        // combining flow.
        if (flows.isEmpty()) {
            collector.emitAll(flowOf(emptyList()))
        } else {
            // The flows are copied into an array in iteration order, and that order fixes each
            // flow's position in every emitted list.
            collector.emitAll(
                FlattenToListFlow(flows.toList().toTypedArray())
            )
        }
    }
}
