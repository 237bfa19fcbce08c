/*
 * Copies the event's isMuted into isVideoMuted on attendees sharing its attendantId.
 */
package attendee2

import attendee.VideoUpdated
import attendee.updateItem

internal fun AttendeeManager.updateVideoMuted(item: VideoUpdated) {
    sourceAttendees.updateItem({ it.attendantId == item.attendantId }) { it.isVideoMuted = item.isMuted }
}
