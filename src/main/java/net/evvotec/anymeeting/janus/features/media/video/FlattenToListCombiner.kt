/*
 * Emits one combined snapshot by copying the array of latest records into a list, one entry per
 * flow in flow order.
 */
package net.evvotec.anymeeting.janus.features.media.video

import kotlinx.coroutines.flow.FlowCollector
import s9.ActiveSessionRecord

class FlattenToListCombiner {

    suspend operator fun invoke(
        collector: FlowCollector<List<ActiveSessionRecord>>,
        values: Array<ActiveSessionRecord>
    ) {
        val entries = values.toList()
        collector.emit(entries)
    }
}
