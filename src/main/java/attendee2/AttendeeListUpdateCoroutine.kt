/*
 * Rewrites sourceAttendees with moveToEnd for the given attendant, then passes attendeeUpdates an
 * AttendeeNotification built from its name, email and phone flag.
 */
package attendee2

import app.util.emitNotNull
import attendee.Attendant
import attendee.AttendeeNotification
import kotlinx.coroutines.flow.update

suspend fun AttendeeManager.updateAttendeeList(attendee: Attendant) {
    sourceAttendees.update { prev ->
        prev.moveToEnd(attendee)
    }
    val selfId = signaling.getCurrentSession()?.attendantId
    val name = attendee.screenName
    // Only attendees other than the local one produce a notification
    val notification = if (name != null && selfId != null && attendee.attendantId != selfId.toString()) {
        AttendeeNotification(2, name, attendee.email, attendee.isPhoneUser)
    } else null
    attendeeUpdates.emitNotNull(notification)
}
