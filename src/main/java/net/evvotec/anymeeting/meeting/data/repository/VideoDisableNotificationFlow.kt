/*
 * Adapts a flow of video-disable reasons into a flow of meeting notifications. Each collect wraps
 * the downstream collector in a new VideoDisableNotificationCollector and collects the upstream
 * through it, so mapping and filtering run separately for every collector.
 */
package net.evvotec.anymeeting.meeting.data.repository

import participant.ParticipantSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.data.model.errors.VideoDisableReason
import net.evvotec.anymeeting.meeting.domain.model.meetingnotification.MeetingNotification

class VideoDisableNotificationFlow(private val flow: Flow<VideoDisableReason>, private val participantSource: ParticipantSource) : Flow<MeetingNotification> {
    override suspend fun collect(collector: FlowCollector<MeetingNotification>) = flow.collect(VideoDisableNotificationCollector(collector, participantSource))
}
