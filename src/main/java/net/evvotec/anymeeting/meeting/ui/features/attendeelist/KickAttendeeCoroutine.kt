package net.evvotec.anymeeting.meeting.ui.features.attendeelist

/**
 * Forwards a possibly null attendee id to the repository unchanged; any null handling is left to
 * it.
 */
suspend fun kickAttendeeCoroutine(p: AttendeeViewModel, attendeeId: String?) {
    p.attendeeRepository.kickAttendee(attendeeId)
}
