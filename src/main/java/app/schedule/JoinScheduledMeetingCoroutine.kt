/*
 * Hands the scheduled meeting's join data to connection.loginMeeting, with NavigationTarget.HOME
 * as the navigation target.
 */
package app.schedule

import android.content.Context
import app.meeting2.MeetingJoinData
import net.evvotec.anymeeting.common.ui.NavigationTarget
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection

internal suspend fun joinScheduledMeetingCoroutine(
    connection: IBinderConferenceConnection,
    context: Context,
    meetingParams: MeetingJoinData
) {
    connection.loginMeeting(context, meetingParams, NavigationTarget.HOME)
}
