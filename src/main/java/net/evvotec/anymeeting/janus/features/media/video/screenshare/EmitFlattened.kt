/*
 * Emits the latest values of several video flows as one stream of lists.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<List<s9.ActiveSessionRecord>>.emitFlattened(flows: Collection<Flow<s9.ActiveSessionRecord>>) {
    // An empty input emits a single empty list and then completes.
    if (flows.isEmpty()) {
        emitAll(flowOf(listOf()))
    } else {
        emitAll(FlattenedVideoFlow(flows.toTypedArray()))
    }
}
