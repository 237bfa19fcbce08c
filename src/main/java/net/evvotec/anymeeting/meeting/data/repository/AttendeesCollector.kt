/*
 * Sits between an attendee flow and its collector: each incoming list is counted for analytics,
 * sorted, and then passed on.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.meeting.domain.model.attendee.Attendee
import net.evvotec.logger.Analytics

class AttendeesCollector( private val downstream: FlowCollector<Collection<Attendee>>,private val repository: MeetingRepository) : FlowCollector<Collection<Attendee>> {
    override suspend fun emit(value: Collection<Attendee>) {
        Analytics.setAttendeeCount(value.size)
        // The host flag is read anew for each list, so the sort follows changes in host status.
        val sortedAttendees: Collection<Attendee> = repository.attendeeSorter.sortAttendees(value, repository.isHost())
        downstream.emit(sortedAttendees)
    }
}
