/*
 * Reads MeetingJoinData from the dialog arguments and looks up the matching scheduled meeting. It
 * then launches endActiveEndStartScheduled in viewModelScope. A missing or wrongly typed argument,
 * or an unknown meeting, ends the call silently.
 */
package net.evvotec.anymeeting.calendar.ui.viewmodel

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import net.evvotec.anymeeting.meeting.domain.model.conference.MeetingJoinData

private suspend fun CalendarFragmentViewModel.startScheduledMeetingFromDialog(
    arguments: Bundle,
    context: Context
) {
    val joinData = arguments.getSerializable("join_data_arg") as? MeetingJoinData ?: return
    val meeting = calendarInteractor.getScheduledMeeting(joinData.meetingIdentifier, joinData.externalEventId) ?: return

    viewModelScope.launch {
        endActiveEndStartScheduled(context, meeting)
    }
}
