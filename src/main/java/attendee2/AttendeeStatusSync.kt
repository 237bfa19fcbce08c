/*
 * Removes a departing attendee from the source attendees, then emits a notification about them.
 * The notification is built only when there is a current session, the attendee has a screen name
 * and is not the current user; otherwise null is passed to emitNotNull.
 */
package attendee2

import app.util.emitNotNull
import attendee.Attendant
import attendee.AttendeeNotification
import kotlinx.coroutines.flow.update

class AttendeeStatusSync(
    private val manager: AttendeeManager
) {

    suspend operator fun invoke(
        attendee: Attendant
    ) {

        manager.sourceAttendees.update {
            it.without(attendee)
        }

        manager.attendeeUpdates.emitNotNull(
            manager.signaling.getCurrentSession()?.attendantId.let { currentId ->
                attendee
                    .screenName
                    ?.takeIf { currentId != null && attendee.attendantId != "$currentId" }
                    ?.let {
                        AttendeeNotification(
                            type = 1,
                            name = attendee.screenName,
                            email = attendee.email,
                            isPhoneUser = attendee.isPhoneUser
                        )
                    }
            }
        )

    }

}
