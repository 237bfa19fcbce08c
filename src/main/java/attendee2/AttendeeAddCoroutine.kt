/*
 * Copies the event's isEnabled into hasScreenVideo on attendees matching its attendantId.
 */
package attendee2

import attendee.AttendeeDataEnabled
import attendee.updateItem

internal fun AttendeeManager.updateHasScreenVideo(item: AttendeeDataEnabled) {
    sourceAttendees.updateItem({ it.attendantId == item.attendantId }) { it.hasScreenVideo = item.isEnabled }
}
