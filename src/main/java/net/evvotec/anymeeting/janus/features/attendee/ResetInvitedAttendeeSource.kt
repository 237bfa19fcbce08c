/*
 * Replaces the invited-attendee state with a freshly constructed default AttendeeSetState.
 */
package net.evvotec.anymeeting.janus.features.attendee

import attendee.AttendeeSetState

internal fun AttendeeManager.resetInvitedAttendeeSource() {
    invitedAttendeeSource.value = AttendeeSetState()
}
