/*
 * Clears invitedAttendees to an empty ImmutableSet on every emission; the received string, null
 * included, is ignored.
 */
package attendee2

import attendee.ImmutableSet
import kotlinx.coroutines.flow.FlowCollector

class InvitedAttendeeListReset(private val attendeeManager: AttendeeManager): FlowCollector<String?> {
    override suspend fun emit(value: String?) = run {
        attendeeManager.invitedAttendees.value = ImmutableSet()
    }
}
