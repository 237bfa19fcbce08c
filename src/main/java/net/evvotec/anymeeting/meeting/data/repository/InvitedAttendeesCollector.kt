/*
 * Turns each list of invited attendee DTOs into InvitedAttendee models and emits the result
 * downstream. Entries without a uid are dropped, and the response status text is mapped to one of
 * four states.
 */
package net.evvotec.anymeeting.meeting.data.repository

import attendee.InvitedAttendee
import datasource.ParticipantSource
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.meeting.domain.model.attendee.InvitedAttendeeResponseStatus
import remote.InvitedAttendeeDto

class InvitedAttendeesCollector(private val downstream: FlowCollector<Collection<InvitedAttendee>>,
 private val source: ParticipantSource) : FlowCollector<Collection<InvitedAttendeeDto>> {
    override suspend fun emit(value: Collection<InvitedAttendeeDto>) {
        downstream.emit(value.mapNotNull {
            // An entry with a null uid is left out, so the emitted list can be shorter than the
            // input.
            val uid = it.uid() ?: return@mapNotNull null

            // Matching is exact and case-sensitive; any other value, such as "Accepted", falls
            // back to INVITED.
            val responseStatus = when (it.responseStatus()) {
                "accepted" -> InvitedAttendeeResponseStatus.ACCEPTED
                "tentative" -> InvitedAttendeeResponseStatus.TENTATIVE
                "declined" -> InvitedAttendeeResponseStatus.DECLINED
                else -> InvitedAttendeeResponseStatus.INVITED
            }
            InvitedAttendee(
                it.id(),
                uid,
                it.name(),
                responseStatus
            )
        })
    }
}
