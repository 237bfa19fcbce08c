/*
 * Copies the event's isSelfMuted onto attendees sharing its attendantId.
 */
package attendee2

import attendee.AudioUpdated
import attendee.updateItem

internal fun AttendeeManager.updateSelfMuted(item: AudioUpdated) {
    sourceAttendees.updateItem({ it.attendantId == item.attendantId }) { it.isSelfMuted = item.isSelfMuted }
}
