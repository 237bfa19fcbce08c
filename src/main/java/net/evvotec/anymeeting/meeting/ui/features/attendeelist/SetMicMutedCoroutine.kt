package net.evvotec.anymeeting.meeting.ui.features.attendeelist

/**
 * Passes the requested mute state through rather than toggling the current one.
 */
suspend fun setMicMutedCoroutine(p: AttendeeViewModel, muted: Boolean) {
    p.attendeeRepository.setMicMuted(muted)
}
