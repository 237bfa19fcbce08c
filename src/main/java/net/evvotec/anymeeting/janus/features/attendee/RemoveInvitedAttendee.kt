/*
 * Drops every invited attendee whose id matches the removal's id.
 */
package net.evvotec.anymeeting.janus.features.attendee

import kotlinx.coroutines.flow.update
import attendee.AttendeeRemoval

internal fun AttendeeManager.removeInvitedAttendee(removal: AttendeeRemoval) {
    // Uses update, which re-runs the lambda if another writer changed the value first.
    invitedAttendeeSource.update {
        it.withoutAttendees { attendee -> attendee.id == removal.id }
    }
}
