package net.evvotec.anymeeting.meeting.ui.features.attendeelist

/**
 * Suspends until the repository finishes accepting every pending request.
 */
suspend fun acceptAllClickCoroutine(p: AttendeeViewModel) {
    p.attendeeRepository.acceptAll()
}
