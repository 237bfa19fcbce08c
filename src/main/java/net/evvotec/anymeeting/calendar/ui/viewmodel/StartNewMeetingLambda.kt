/*
 * Invoked with a bound conference connection, this callback starts or joins a meeting through the
 * view model's launchIfIdle. It reads the view model's userInfo, readMeetingCode and eventsStore.
 * Depending on that state, it either calls startOrJoinActiveMeeting targeting HOME or posts an
 * alert to alertEvent instead.
 */
package net.evvotec.anymeeting.calendar.ui.viewmodel

import android.content.Context
import app.livedata3.postEvent
import app.meeting2.MeetingJoinData
import app.schedule.CalendarFragmentViewModel
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.NavigationTarget
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection

internal class StartNewMeetingLambda(
    private val viewModel: CalendarFragmentViewModel,
    private val checkForOtherMeetings: Boolean,
    private val context: Context,
    private val joinData: MeetingJoinData?,
) : (IBinderConferenceConnection) -> Unit {

    override fun invoke(service: IBinderConferenceConnection) {
        viewModel.launchIfIdle {
            val userInfo = viewModel.userInfo.value
            // A start goes ahead when user info is missing or expired; otherwise the old-app
            // alert is shown instead.
            if (userInfo == null || userInfo.isExpired()) {
                // Cleared only by the upcoming-meeting check below, so the start proceeds unless
                // that check finds a conflict.
                var startMeeting = true

                // The upcoming-meeting check runs only when requested and readMeetingCode returns
                // null; an empty or missing eventsStore finds nothing.
                if (checkForOtherMeetings && viewModel.readMeetingCode() == null) {
                    // A meeting organized by the user that starts within the next 15 minutes
                    val otherScheduledMeeting = viewModel.eventsStore.value?.firstOrNull {
                        it.isOrganizer && with(it.startTime) {
                            // With the current time at 0 ms, a start time of 600,000 (10 min)
                            // matches. A start of 900,000 fails the strict under-900,000 bound,
                            // and a past start fails the first test.
                            this > System.currentTimeMillis() && this - System.currentTimeMillis() < 15 * 60 * 1000
                        }
                    }

                    if (otherScheduledMeeting != null) {
                        viewModel.alertEvent.postEvent(AlertMessage(
                            "DIALOG_ANOTHER_MEETING_SOON",
                            messageId = R.string.home_calendar_meeting_soon_msg,
                            titleId = R.string.home_calendar_meeting_soon_title,
                            acceptButtonId = R.string.home_calendar_meeting_soon_accept_btn,
                            cancelButtonId = android.R.string.cancel,
                        ))
                        // The dialog replaces the start; this callback does not start the meeting
                        // after the dialog is accepted.
                        startMeeting = false
                    }
                }

                if (startMeeting) service.startOrJoinActiveMeeting(context, joinData, NavigationTarget.HOME)
            } else {
                viewModel.alertEvent.postEvent(viewModel.errorMapper.buildOldAppAlert())
            }
        }
    }
}
