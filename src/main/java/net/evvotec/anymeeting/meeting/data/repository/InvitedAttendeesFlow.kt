/*
 * Exposes an upstream flow of invited attendee DTOs as a flow of InvitedAttendee models,
 * converting each list through InvitedAttendeesCollector for every collector.
 */
package net.evvotec.anymeeting.meeting.data.repository

import attendee.InvitedAttendee
import datasource.ParticipantSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import remote.InvitedAttendeeDto

class InvitedAttendeesFlow(private val upstream: Flow<Collection<InvitedAttendeeDto>>,
private val source: ParticipantSource) : Flow<Collection<InvitedAttendee>> {
    override suspend fun collect(collector: FlowCollector<Collection<InvitedAttendee>>) {
        // Each collect call starts its own collection of the upstream.
        upstream.collect(InvitedAttendeesCollector(collector,source))
    }


}
