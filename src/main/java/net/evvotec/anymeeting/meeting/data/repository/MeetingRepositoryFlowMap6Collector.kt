/*
 * Converts each MeetingState with source.toConferenceState and emits the result downstream.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.FlowCollector
import mappers.ConferenceStateSource
import net.evvotec.anymeeting.janus.data.model.connection.MeetingState
import app.meeting2.ConferenceState

class MeetingRepositoryFlowMap6Collector(
    private val collector: FlowCollector<ConferenceState>,
    private val source: ConferenceStateSource
) : FlowCollector<MeetingState> {
    /**
     * Conversion and emission run inside the upstream's emit call, so the upstream suspends until
     * downstream has handled the value.
     */
    override suspend fun emit(value: MeetingState) {
        collector.emit(source.toConferenceState(value))
    }
}
