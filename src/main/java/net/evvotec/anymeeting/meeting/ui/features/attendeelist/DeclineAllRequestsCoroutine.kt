/*
 * Passes a decline-all of join requests, with its do-not-ask flag, to the controller.
 */
package net.evvotec.anymeeting.meeting.ui.features.attendeelist

internal suspend fun AttendeeViewModel.declineAllRequests(inMeetingDoNotAsk: Boolean) {
    attendeeRepository.declineAllRequests(inMeetingDoNotAsk)
}
