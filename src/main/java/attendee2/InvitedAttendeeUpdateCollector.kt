/*
 * Applies single-property changes to the manager's invited attendees: each emitted value carries a
 * trackingId, a property type and a new value, and updateItem overwrites that field on attendees
 * whose trackingId matches.
 */
package attendee2

import attendee.InvitedAttendeePartialProperty
import attendee.InvitedAttendeePropertyType
import attendee.updateItem
import kotlinx.coroutines.flow.FlowCollector

class InvitedAttendeeUpdateCollector(private val attendeeManager: AttendeeManager): FlowCollector<InvitedAttendeePartialProperty> {
    override suspend fun emit(value: InvitedAttendeePartialProperty) {
        // Only IMAGE_URL, NAME and RESPONSE_STATUS are applied; any other property type is
        // ignored, and updateItem decides what happens when no attendee matches.
        when (value.propName) {
            InvitedAttendeePropertyType.IMAGE_URL -> attendeeManager.invitedAttendees.updateItem(
                { it.trackingId == value.trackingId },
                { it.imageURL = value.propValue }
            )
            InvitedAttendeePropertyType.NAME -> attendeeManager.invitedAttendees.updateItem(
                { it.trackingId == value.trackingId },
                { it.name = value.propValue }
            )
            InvitedAttendeePropertyType.RESPONSE_STATUS -> attendeeManager.invitedAttendees.updateItem(
                { it.trackingId == value.trackingId },
                { it.responseStatus = value.propValue }
            )
            else -> {}
        }
    }
}
