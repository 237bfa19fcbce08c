/*
 * Exposes the latest values of a fixed array of flows as one flow of lists.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

internal class FlattenedVideoFlow(private val flows: Array<Flow<s9.ActiveSessionRecord>>): Flow<List<s9.ActiveSessionRecord>> {
    override suspend fun collect(collector: FlowCollector<List<s9.ActiveSessionRecord>>) {
        // Nothing is emitted until each flow has emitted once, and list order follows the array.
        return combine(*flows) {
                it.toList()
            }.collect(collector)
    }
}
