/*
 * Replaces the whole attendee state with the given set and discards any earlier attendees.
 */
package net.evvotec.anymeeting.janus.features.attendee

import model.Attendee
import model.AttendeeSetState

internal suspend inline fun AttendeeManager.updateAttendeeSet(attendees: Set<Attendee>) {
    attendeeSource.value = AttendeeSetState(attendees)
}
