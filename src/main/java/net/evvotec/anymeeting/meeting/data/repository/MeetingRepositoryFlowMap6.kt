/*
 * Maps a flow of MeetingState values to a flow of ConferenceState values through the given
 * ConferenceStateSource, giving one output per input.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import mappers.ConferenceStateSource
import net.evvotec.anymeeting.janus.data.model.connection.MeetingState
import app.meeting2.ConferenceState

class MeetingRepositoryFlowMap6(
    private val flow: Flow<MeetingState>,
    private val source: ConferenceStateSource
) : Flow<ConferenceState> {
    /**
     * Every collect starts a fresh upstream collection, wrapped in a
     * MeetingRepositoryFlowMap6Collector.
     */
    override suspend fun collect(collector: FlowCollector<ConferenceState>) {
        flow.collect(MeetingRepositoryFlowMap6Collector(collector, source))
    }
}
