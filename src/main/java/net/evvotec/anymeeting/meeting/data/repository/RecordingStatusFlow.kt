/*
 * Exposes a flow of RecordingState as a flow of recording flags; repeated identical flags are not
 * filtered out, since every upstream value is forwarded.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import recording.RecordingState

internal class RecordingStatusFlow(
    private val upstream: Flow<RecordingState>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(RecordingStatusCollector(collector))
    }
}
