/*
 * Starts or joins an instant meeting once the view model's reload has finished. With autoJoin set
 * and no meeting code, an organized default-type meeting starting soon posts a confirmation alert
 * and stops. A user whose isSfuUser is explicitly false gets the old-app alert. In every other
 * case, including null user info, connection.startOrJoinActiveMeeting runs.
 */
package app.schedule

import android.content.Context
import app.livedata3.postEvent
import app.meeting2.MeetingJoinData
import config.server.MeetingTypes
import java.util.concurrent.CancellationException
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.NavigationTarget
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection

internal suspend fun joinNewMeetingCoroutine(
    viewModel: CalendarFragmentViewModel,
    autoJoin: Boolean,
    context: Context,
    connection: IBinderConferenceConnection,
    meetingParams: MeetingJoinData?
) {
    // Waiting lets eventsStore reflect the latest reload, and a CancellationException thrown while
    // waiting is ignored so the flow continues.
    try {
        viewModel.reloadJob?.join()
    } catch (ignored: CancellationException) {
    }
    // The window is strictly in the future and under 900000 ms. A meeting 10 minutes (600000 ms)
    // away matches, while one already started or exactly 15 minutes away does not.
    if (autoJoin && viewModel.readMeetingCode() == null) {
        // An organized meeting that starts within the next 15 minutes
        val meeting = viewModel.eventsStore.value?.find { it.externalMeetingType == MeetingTypes.defaultType() && it.isOrganizer && it.startTime > System.currentTimeMillis() && it.startTime - System.currentTimeMillis() < 900000L
        }
        if (meeting != null) {
            viewModel.alertEvent.postEvent(
                AlertMessage(
                    "DIALOG_ANOTHER_MEETING_SOON",
                    null,
                    R.string.home_calendar_meeting_soon_msg,
                    R.string.home_calendar_meeting_soon_title,
                    null,
                    R.string.home_calendar_meeting_soon_accept_btn,
                    null,
                    android.R.string.cancel,
                    null
                )
            )
            return
        }
    }
    if (viewModel.userInfo.value?.isSfuUser == false) {
        viewModel.alertEvent.postEvent(viewModel.errorMapper.buildOldAppAlert())
    } else {
        connection.startOrJoinActiveMeeting(
            context,
            meetingParams,
            NavigationTarget.HOME
        )
    }
}
