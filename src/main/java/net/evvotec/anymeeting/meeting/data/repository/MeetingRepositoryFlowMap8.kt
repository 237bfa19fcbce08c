/*
 * Turns a flow of optional media track info into a flow of ConferenceInfo flag sets, one for each
 * upstream value.
 */
package net.evvotec.anymeeting.meeting.data.repository

import conference.ConferenceInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import mappers.ConferenceStateSource
import media.MediaTrackInfo

class MeetingRepositoryFlowMap8(
    private val flow: Flow<MediaTrackInfo?>,
    private val source: ConferenceStateSource
) : Flow<ConferenceInfo> {
    /**
     * Each collect wraps the downstream collector and source in a new
     * MeetingRepositoryFlowMap8Collector before collecting the upstream.
     */
    override suspend fun collect(collector: FlowCollector<ConferenceInfo>) {
        flow.collect(MeetingRepositoryFlowMap8Collector(collector, source))
    }
}
