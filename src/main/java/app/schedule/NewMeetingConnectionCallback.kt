/*
 * Acts as the connection callback for a new meeting: once a connection arrives, it runs
 * joinNewMeetingCoroutine through viewModel.launchIfIdle.
 */
package app.schedule

import android.content.Context
import app.meeting2.MeetingJoinData
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection

internal class NewMeetingConnectionCallback(
    private val viewModel: CalendarFragmentViewModel,
    private val context: Context,
    private val meetingParams: MeetingJoinData?
) : Function1<IBinderConferenceConnection, Unit> {
    /**
     * Fixed at false, so joinNewMeetingCoroutine never runs its soon-starting-meeting check from
     * here.
     */
    private val autoJoin = false

    override fun invoke(connection: IBinderConferenceConnection) {
        viewModel.launchIfIdle {
            joinNewMeetingCoroutine(viewModel, autoJoin, context, connection, meetingParams)
        }
    }
}
