/*
 * Rewrites sourceAttendees with moveToEnd, and update may rerun this lambda under contention.
 */
package attendee2

import attendee.Attendant
import kotlinx.coroutines.flow.update

internal fun AttendeeManager.moveAttendeeToEnd(attendee: Attendant) {
    sourceAttendees.update { prev ->
        prev.moveToEnd(attendee)
    }
}
