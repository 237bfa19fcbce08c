/*
 * Replaces the invited-attendee state wholesale with the given set, wrapped in AttendeeSetState.
 */
package net.evvotec.anymeeting.janus.features.attendee

import o8.AttendeeSetState
import o8.InvitedAttendee

internal suspend fun AttendeeManager.handleInvitedAttendees(update: Set<InvitedAttendee>) {
    invitedAttendeeSource.value = AttendeeSetState(update)
}
