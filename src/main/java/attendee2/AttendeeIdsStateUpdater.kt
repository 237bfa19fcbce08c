/*
 * Publishes a new attendee set by overwriting the manager's source attendees value in one
 * assignment, discarding what it held before.
 */
package attendee2

import attendee.Attendant
import attendee.ImmutableSet

class AttendeeIdsStateUpdater(
    private val manager: AttendeeManager
) {

    suspend operator fun invoke(
        attendeeIds: Set<Attendant>,
    ) {

        manager.sourceAttendees.value = ImmutableSet(
            attendeeIds
        )

    }

}
