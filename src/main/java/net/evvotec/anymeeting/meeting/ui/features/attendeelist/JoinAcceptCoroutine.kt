package net.evvotec.anymeeting.meeting.ui.features.attendeelist

import app.model.attendee.AttendeeJoinRequest

/**
 * Only the request id and email are forwarded; other request fields are ignored.
 */
suspend fun joinAcceptCoroutine(p: AttendeeViewModel, joinRequest: AttendeeJoinRequest) {
    p.attendeeRepository.acceptAttendee(joinRequest.id, joinRequest.email)
}
