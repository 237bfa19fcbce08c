/*
 * Adds a joined attendee to the attendee state, then emits a joined notification that carries the
 * attendee's name, email and phone flag.
 */
package net.evvotec.anymeeting.janus.features.attendee

import kotlinx.coroutines.flow.update
import net.evvotec.anymeeting.janus.data.model.attendee.AttendeeNotification
import net.evvotec.anymeeting.janus.util.emitIfNotNull
import model.Attendee

internal suspend fun AttendeeManager.notifyAttendeeJoined(attendee: Attendee) {
    // The state update runs first and always happens, so the local user is still added even when
    // no notification follows.
    attendeeSource.update { state -> state.withAttendee(attendee) }

    val localUserId = contextManager.localUserId
    // No notification for the local user, nor while the local id is unknown
    attendeeNotifications.emitIfNotNull(
        attendee.name?.takeIf {
            localUserId != null && attendee.id != localUserId.toString()
        }?.let { name ->
            AttendeeNotification(
                AttendeeNotification.Type.ATTENDEE_JOINED, name, attendee.email, attendee.isPhoneUser
            )
        }
    )
}
