/*
 * Handles a connection by queuing a start of the scheduled meeting through launchIfIdle, using the
 * meeting and context captured at construction.
 */
package net.evvotec.anymeeting.calendar.ui.viewmodel

import android.content.Context
import net.evvotec.anymeeting.calendar.domain.model.conference.ScheduledMeeting
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection

internal class StartScheduledMeetingCallback(
    private val model: CalendarFragmentViewModel,
    private val meeting: ScheduledMeeting,
    private val context: Context
) : Function1<IBinderConferenceConnection, Unit> {
    /**
     * Builds a new coroutine on each call, so each connection gets its own start attempt.
     */
    override fun invoke(connection: IBinderConferenceConnection) {
        model.launchIfIdle(StartScheduledMeetingCoroutine(model, meeting, context, connection))
    }

}
