/*
 * Removes a departing attendee from the attendee state, then emits a left notification that
 * carries the attendee's name, email and phone flag.
 */
package net.evvotec.anymeeting.janus.features.attendee

import kotlinx.coroutines.flow.update
import net.evvotec.anymeeting.janus.data.model.attendee.AttendeeNotification
import net.evvotec.anymeeting.janus.util.emitIfNotNull
import model.Attendee

internal suspend fun AttendeeManager.notifyAttendeeLeft(attendee: Attendee) {
    attendeeSource.update { state -> state.withoutAttendee(attendee) }

    val localUserId = contextManager.localUserId
    // No notification for the local user, nor while the local id is unknown
    attendeeNotifications.emitIfNotNull(
        attendee.name?.takeIf {
            // Ids are compared as strings: with a local id of 42, an attendee id of "42" gives no
            // notification.
            localUserId != null && attendee.id != localUserId.toString()
        }?.let { name ->
            AttendeeNotification(
                AttendeeNotification.Type.ATTENDEE_LEFT, name, attendee.email, attendee.isPhoneUser
            )
        }
    )
}
