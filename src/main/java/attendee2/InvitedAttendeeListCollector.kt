/*
 * Replaces the manager's invitedAttendees state with an ImmutableSet of each received set, so the
 * latest emission wins.
 */
package attendee2

import attendee.InvitedAttendee
import attendee.ImmutableSet
import kotlinx.coroutines.flow.FlowCollector

class InvitedAttendeeListCollector(private val attendeeManager: AttendeeManager): FlowCollector<Set<InvitedAttendee>> {
    override suspend fun emit(value: Set<InvitedAttendee>) {
        attendeeManager.invitedAttendees.value = ImmutableSet(value)
    }
}
