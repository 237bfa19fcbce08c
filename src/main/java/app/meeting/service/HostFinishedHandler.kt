/*
 * For HOST_FINISHED_MEETING errors, cancels the join-request notification with id 0 and the
 * join-result notification; every error type, that one included, yields false.
 */
package app.meeting.service

import meeting.errors.MeetingError

internal class HostFinishedHandler(private val owner: ConferenceStateObserver) : Function1<MeetingError, Boolean> {
    override fun invoke(error: MeetingError): Boolean {
        when (error.type) {
            MeetingError.MeetingErrorType.HOST_FINISHED_MEETING -> {
                owner.notificationMapper.cancelJoinRequest(0)
                owner.notificationMapper.cancelJoinResultNotification()
            }
            else -> {
            }
        }
        return false
    }
}
