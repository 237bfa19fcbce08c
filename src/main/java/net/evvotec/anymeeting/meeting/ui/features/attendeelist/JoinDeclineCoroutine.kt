package net.evvotec.anymeeting.meeting.ui.features.attendeelist

import app.model.attendee.AttendeeJoinRequest

/**
 * Declining uses the same id and email pair as accepting.
 */
suspend fun joinDeclineCoroutine(p: AttendeeViewModel, joinRequest: AttendeeJoinRequest) {
    p.attendeeRepository.declineAttendee(joinRequest.id, joinRequest.email)
}
