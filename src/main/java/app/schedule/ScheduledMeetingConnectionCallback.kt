/*
 * Acts as the connection callback for a scheduled meeting: it launches
 * startScheduledMeetingCoroutine through viewModel.launchIfIdle and passes the launched
 * coroutine's scope, so the join can check for cancellation.
 */
package app.schedule

import android.content.Context
import meetingdata.ScheduledMeetingData
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection

internal class ScheduledMeetingConnectionCallback(
    private val viewModel: CalendarFragmentViewModel,
    private val meeting: ScheduledMeetingData,
    private val context: Context
) : Function1<IBinderConferenceConnection, Unit> {

    override fun invoke(connection: IBinderConferenceConnection) {
        viewModel.launchIfIdle {
            startScheduledMeetingCoroutine(this, viewModel, meeting, context, connection)
        }
    }
}
