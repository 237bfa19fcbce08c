/*
 * Starts or joins a scheduled meeting for the current user. Phone-call meetings only post a dial
 * string and stop there. In other cases the code comes from the meeting itself, or from a meeting
 * created from its shortcut. The join runs only when password, email and code are all non-empty.
 */
package net.evvotec.anymeeting.calendar.ui.viewmodel

import android.content.Context
import kotlin.text.trim
import net.evvotec.anymeeting.calendar.domain.model.calendar.CalendarException
import net.evvotec.anymeeting.calendar.domain.model.conference.ScheduledMeeting
import net.evvotec.anymeeting.extensions.livedata.postEvent
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection
import net.evvotec.anymeeting.meeting.domain.model.conference.MeetingJoinData

internal class StartScheduledMeetingCoroutine(
    private val model: CalendarFragmentViewModel,
    private val meeting: ScheduledMeeting,
    private val context: Context,
    private val connection: IBinderConferenceConnection
) : SuspendCoroutine {

    override suspend fun run() {
        var meetingCode: String?
        val user = model.userInfo.value ?: model.calendarInteractor.getAuthInfo()
        // Cached user info is used first, and the interactor is asked only when none is cached. A
        // null user makes password and email null, which blocks the join below.
        val password = user?.password
        val email = user?.email
        // With a null user, even a phone-call meeting falls through to the join path. Example:
        // number 123 and access code " 45 " post "123,,45#".
        if (meeting.isPhoneCall() && user != null) {
            // dial string: number, pause, access code, confirm
            model.messageEvent.postEvent(
                "${user.phoneNumber ?: user.fallbackPhoneNumber},,${user.accessCode?.trim()}#"
            )
            return
        }
        meetingCode = meeting.meetingCode
        val shortcut = meeting.shortcut
        if (!shortcut.isNullOrEmpty() && meetingCode.isNullOrEmpty()) {
            // create a meeting if a shortcut present, but code is absent
            try {
                val meetingParams =
                    model.resourceProvider.toMeetingParams(meeting, meeting.title?.getString(context))
                meetingCode = model.calendarInteractor.createMeeting(meetingParams)
            } catch (ce: CalendarException) {
                // A failed creation leaves meetingCode empty, so only the error toast appears and
                // no join follows.
                model.toastMessage.postEvent(model.resourceProvider.mapError(ce.error))
            }
        }

        if (!password.isNullOrEmpty() && !email.isNullOrEmpty() && !meetingCode.isNullOrEmpty()) {
            model.startOrJoinMeeting(
                context,
                connection,
                MeetingJoinData(
                    meetingIdentifier = meetingCode,
                    password = password,
                    email = email,
                    externalEventId = meeting.externalEventId
                )
            )
        }
    }
}
