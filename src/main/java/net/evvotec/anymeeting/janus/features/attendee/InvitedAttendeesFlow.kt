/*
 * Turns a flow of invited-attendee set states into a flow of their attendee sets only.
 */
package net.evvotec.anymeeting.janus.features.attendee

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import attendee.AttendeeSetState
import attendee.InvitedAttendee

class InvitedAttendeesFlow(
    private val source: Flow<AttendeeSetState<InvitedAttendee>>,
) : Flow<Set<InvitedAttendee>> {

    override suspend fun collect(collector: FlowCollector<Set<InvitedAttendee>>) {
        // Each collector starts its own collection of source and receives one set per state.
        source.collect {
            collector.emit(it.attendees)
        }
    }
}
