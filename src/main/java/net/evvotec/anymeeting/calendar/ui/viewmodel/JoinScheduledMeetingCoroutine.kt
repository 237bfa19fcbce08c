/*
 * Runs a single step: logs into a meeting over the given connection, using the prepared join data
 * and context.
 */
package net.evvotec.anymeeting.calendar.ui.viewmodel

import android.content.Context
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection
import net.evvotec.anymeeting.meeting.domain.model.conference.MeetingJoinData

internal class JoinScheduledMeetingCoroutine(
    private val connection: IBinderConferenceConnection,
    private val context: Context,
    private val data: MeetingJoinData
) : SuspendCoroutine {
    override suspend fun run() {
        connection.loginMeeting(context, data)
    }
}
