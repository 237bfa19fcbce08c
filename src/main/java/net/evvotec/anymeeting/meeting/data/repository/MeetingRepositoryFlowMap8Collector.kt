/*
 * Derives three flags from each nullable media track info and emits them together as one
 * ConferenceInfo.
 */
package net.evvotec.anymeeting.meeting.data.repository

import conference.ConferenceInfo
import kotlinx.coroutines.flow.FlowCollector
import mappers.ConferenceStateSource
import media.MediaTrackInfo
import util.BooleanChecks

class MeetingRepositoryFlowMap8Collector(
    private val collector: FlowCollector<ConferenceInfo>,
    private val source: ConferenceStateSource
) : FlowCollector<MediaTrackInfo?> {
    override suspend fun emit(value: MediaTrackInfo?) {
        // The first and third flags pass enabled and available to BooleanChecks.isTrue, which gets
        // null when the track is null. The second flag needs a non-null track with isTrue holding
        // for both active and enabled.
        val info = ConferenceInfo(
            BooleanChecks.isTrue(value?.enabled),
            value != null && BooleanChecks.isTrue(value.active) && BooleanChecks.isTrue(value.enabled),
            BooleanChecks.isTrue(value?.available)
        )
        collector.emit(info)
    }
}
