/*
 * Ends the active meeting and starts the given scheduled meeting only when the interactor reports
 * that the end succeeded; a false result leaves it unstarted.
 */
package net.evvotec.anymeeting.calendar.ui.viewmodel

import android.content.Context
import net.evvotec.anymeeting.calendar.domain.model.conference.ScheduledMeeting

internal class EndActiveEndStartCoroutine(
    private val model: CalendarFragmentViewModel,
    private val context: Context,
    private val meeting: ScheduledMeeting
) : SuspendCoroutine {
    override suspend fun run() {
        if (model.calendarInteractor.endActiveMeeting(model.getActiveMeetingCodeOf())) {
            model.startScheduledMeeting(context, meeting)
        }

    }
}
