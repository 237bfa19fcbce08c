/*
 * Adapts a flow of Janus attendee notifications into domain notifications. Collecting it collects
 * the source flow through an AttendeeNotificationCollector that wraps the caller's collector, so
 * each item is mapped as it arrives.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.data.model.attendee.AttendeeNotification as JanusAttendeeNotification
import net.evvotec.anymeeting.meeting.domain.model.meetingnotification.AttendeeNotification

class AttendeeNotificationFlow(
    private val flow: Flow<JanusAttendeeNotification>,
    private val repository: MeetingRepository
) : Flow<AttendeeNotification> {

    override suspend fun collect(collector: FlowCollector<AttendeeNotification>) =
        flow.collect(AttendeeNotificationCollector(collector, repository))
}
