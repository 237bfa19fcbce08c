/*
 * Filters session records for a downstream collector: active records pass through, while inactive
 * ones are emitted as null rather than dropped.
 */
package net.evvotec.anymeeting.janus.features.media.video

import kotlinx.coroutines.flow.FlowCollector
import media.ActiveSessionRecord

internal class MapVideoDataCollector(
    private val downstream: FlowCollector<ActiveSessionRecord?>
) : FlowCollector<ActiveSessionRecord> {
    override suspend fun emit(value: ActiveSessionRecord) {
        downstream.emit(value.takeIf { it.isActive })
    }
}
