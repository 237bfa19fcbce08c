/*
 * Reacts to meeting errors for the join-requests view: when the host finished the meeting, it
 * zeroes the pending count and hides the view. It returns false for every error, including that
 * one, so it never reports an error as handled.
 */
package net.evvotec.anymeeting.meeting.ui.service.observers

import jd.JoinRequestsPresenter
import net.evvotec.anymeeting.meeting.domain.exceptions.MeetingError

internal class JoinRequestsMeetingErrorHandler(
    private val presenter: JoinRequestsPresenter
) : (MeetingError) -> Boolean {
    override fun invoke(error: MeetingError): Boolean {
        if (error.type == MeetingError.Type.HOST_FINISHED_MEETING) {
            presenter.getView().apply {
                setPendingCount(0)
                hide()
            }
        }
        return false
    }
}
