/*
 * Joins a scheduled meeting once a connection is delivered. Phone-call meetings only post a dial
 * string. Otherwise an empty code is first fetched through the shortcut, and the join happens only
 * if name, email and code are all non-empty.
 */
package app.schedule

import android.content.Context
import app.calendar.CalendarException
import app.livedata3.postEvent
import app.meeting2.MeetingJoinData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import meetingdata.ScheduledMeetingData
import net.evvotec.anymeeting.common.ui.NavigationTarget
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection

suspend fun startScheduledMeetingCoroutine(
    coroutineScope: CoroutineScope,
    viewModel: CalendarFragmentViewModel,
    meeting: ScheduledMeetingData,
    context: Context,
    connection: IBinderConferenceConnection
) {
    val userInfo = viewModel.userInfo.value
    val userName = userInfo?.name
    val email = userInfo?.email
    if (meeting.isPhoneCall && userInfo != null) {
        // The toll-free number wins over the toll number: with numberFree null, numberToll
        // "5551234" and PIN " 42 ", this posts "5551234,,42#".
        viewModel.joinCodeEvent.postEvent("${userInfo.numberFree ?: userInfo.numberToll},,${userInfo.presenterPIN?.trim()}#")
        return
    }
    var code = meeting.meetingCode
    // Without a code but with a shortcut, the code is requested first
    if (!meeting.shortcut.isNullOrEmpty() && code.isNullOrEmpty()) {
        // On CalendarException the error message is posted and code stays empty, so the check
        // below skips the join.
        try {
            code = viewModel.profileInteractor.fetchCalendarEvents(viewModel.errorMapper.toCalendarEvent(meeting, meeting.meetingTitle?.resolve(context)))
        } catch (e: CalendarException) {
            viewModel.uiMessageEvent.postEvent(viewModel.errorMapper.errorMessage(e.error))
        }
    }
    if (!userName.isNullOrEmpty() && !email.isNullOrEmpty() && !code.isNullOrEmpty()) {
        // Stops here with CancellationException if the scope was cancelled in the meantime.
        coroutineScope.ensureActive()
        val meetingParams = MeetingJoinData(
            code, userName, email
        )
        connection.startOrJoinActiveMeeting(context, meetingParams, NavigationTarget.HOME)
    }
}
