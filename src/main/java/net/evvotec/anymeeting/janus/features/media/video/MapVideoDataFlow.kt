/*
 * Exposes a flow of session records as a flow of nullable records, turning inactive ones into
 * null.
 */
package net.evvotec.anymeeting.janus.features.media.video

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import media.ActiveSessionRecord

internal class MapVideoDataFlow(
    private val upstream: Flow<ActiveSessionRecord>
) : Flow<ActiveSessionRecord?> {

    override suspend fun collect(collector: FlowCollector<ActiveSessionRecord?>) {
        // Each collect call starts its own upstream collection.
        upstream.collect(MapVideoDataCollector(collector))
    }
}
