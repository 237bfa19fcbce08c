package net.evvotec.anymeeting.calendar.ui.viewmodel

import android.content.Context
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import net.evvotec.anymeeting.extensions.livedata.postEvent
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection
import net.evvotec.anymeeting.meeting.domain.model.conference.MeetingJoinData

internal class StartNewMeetingLambda(
    private val viewModel: CalendarFragmentViewModel,
    private val checkForOtherMeetings: Boolean,
    private val context: Context,
    private val joinData: MeetingJoinData,
) : (IBinderConferenceConnection) -> Unit {

    override fun invoke(service: IBinderConferenceConnection) {
        // The start is skipped if the view model is already busy, so repeated taps don't launch
        // twice.
        viewModel.launchIfIdle {
            val userInfo = viewModel.userInfo.value
            // A start goes ahead when user info is missing or expired; otherwise the resource
            // provider's alert is shown instead.
            if (userInfo == null || userInfo.isExpired()) {
                var startMeeting = true

                // The check runs only when asked for and no meeting is already active.
                if (checkForOtherMeetings && viewModel.getActiveMeetingCodeOf() == null) {
                    // A meeting organized by the user that starts within the next 15 minutes
                    val otherScheduledMeeting = viewModel.meetingDataSource.value?.firstOrNull {
                        it.isOrganizer && with(it.startTime) {
                            // Only future starts count: 15 * 60 * 1000 = 900000 ms, so a start 10
                            // minutes away matches and one 20 minutes away does not.
                            this > System.currentTimeMillis() && this - System.currentTimeMillis() < 15 * 60 * 1000
                        }
                    }

                    if (otherScheduledMeeting != null) {
                        viewModel.alertMessage.postEvent(AlertMessage(
                            "DIALOG_ANOTHER_MEETING_SOON",
                            messageResId = R.string.home_calendar_meeting_soon_msg,
                            titleResId = R.string.home_calendar_meeting_soon_title,
                            positiveButtonResId = R.string.home_calendar_meeting_soon_accept_btn,
                            negativeButtonResId = android.R.string.cancel,
                        ))
                        // The dialog takes over; the meeting is not started from this call.
                        startMeeting = false
                    }
                }

                if (startMeeting) viewModel.startOrJoinMeeting(context, service, joinData)
            } else {
                viewModel.alertMessage.postEvent(viewModel.resourceProvider.createAlertMessage())
            }
        }
    }
}
