/*
 * Turns each Janus attendee notification into the domain AttendeeNotification through the
 * repository's data mapper, passing whether the local user is host. isHost is read at every
 * emission, so a role change affects later notifications.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.data.model.attendee.AttendeeNotification as JanusAttendeeNotification
import net.evvotec.anymeeting.meeting.domain.model.meetingnotification.AttendeeNotification

class AttendeeNotificationCollector<T>(
    private val collector: FlowCollector<AttendeeNotification>,
    private val repository: MeetingRepository
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        collector.emit(
            repository.dataMapper.mapAttendeeNotification(value as JanusAttendeeNotification, repository.isHost())
        )
    }
}
