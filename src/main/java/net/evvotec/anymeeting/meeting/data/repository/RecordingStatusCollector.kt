/*
 * Reduces each RecordingState to its isRecording flag and forwards that Boolean downstream,
 * dropping every other field of the state.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.FlowCollector
import recording.RecordingState

internal class RecordingStatusCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<RecordingState> {
    override suspend fun emit(value: RecordingState) {
        downstream.emit(value.isRecording)
    }
}
