/*
 * Drops invited attendees whose trackingId matches a removal event, storing removeIf's result as
 * the manager's new invited list.
 */
package attendee2

import attendee.InvitedAttendeeTrackingId
import kotlinx.coroutines.flow.update

internal class InvitedAttendeeCollector(
    private val manager: AttendeeManager
) : suspend (InvitedAttendeeTrackingId) -> Unit {
    override suspend fun invoke(invitedAttendee: InvitedAttendeeTrackingId) {
        manager.invitedAttendees.update { attendees ->
            attendees.removeIf { it.trackingId == invitedAttendee.trackingId }
        }
    }
}
