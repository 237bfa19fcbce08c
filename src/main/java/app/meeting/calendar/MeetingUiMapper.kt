/*
 * Maps meeting data between the app's models and UI text. It builds alerts and error messages from
 * string resources, copies a NewMeetingInfo into a ScheduleMeetingRequest, and converts
 * ScheduledMeetingData into a calendar event request with ISO timestamps. The Context is used only
 * to check whether the separate meeting app is installed, which decides the alert's accept button.
 */
package app.meeting.calendar

import android.content.Context
import app.navigation.ClipboardUtils
import app.text.MeetingParamsAttendeeRequest
import app.text.MeetingParamsCalendarRequest
import app.text.MeetingParamsRequest
import app.text2.ResourceText
import app.text2.ResourceText2
import calendar.model.MeetingParticipant
import calendar.model.ScheduleMeetingRequest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import meeting.errors.MeetingError
import meeting.errors.MeetingError.MeetingErrorType
import meetingdata.NewMeetingInfo
import meetingdata.ScheduledMeetingData
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.MeetingIntentParser
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage

class MeetingUiMapper(
    private val appContext: Context,
) {

    init {
        MeetingIntentParser()
    }

    /**
     * Millisecond-precision UTC format with a literal Z, kept as one instance reused by every
     * toCalendarEvent call.
     */
    private val isoDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("GMT")
    }

    /**
     * The alert id is the MCU_MEETING error type name, and the accept label switches between open
     * and install depending on whether the meeting app is installed.
     */
    fun buildOldAppAlert(): AlertMessage {
        val oldAppName = ResourceText(R.string.old_app_name)
        return AlertMessage(
            id = MeetingErrorType.MCU_MEETING.name,
            title = ResourceText(R.string.error_start_old_app_title),
            message = ResourceText(R.string.error_start_old_app_message, arrayOf(oldAppName)),
            acceptButton = ResourceText(
                if (ClipboardUtils.isOnlineMeetingAppInstalled(appContext)) R.string.error_old_app_accept_open
                else R.string.error_old_app_accept_install
            ),
            cancelButton = ResourceText(android.R.string.cancel)
        )
    }

    fun errorMessage(error: MeetingError): ResourceText2 {
        // Only NO_INTERNET has its own message; every other error type maps to the generic
        // unknown-error text.
        return when (error.type) {
            MeetingErrorType.NO_INTERNET -> ResourceText(R.string.error_no_internet)
            else -> ResourceText(R.string.error_unknown)
        }
    }

    fun buildMeetingRequest(
        newMeetingInfo: NewMeetingInfo
    ): ScheduleMeetingRequest {
        return ScheduleMeetingRequest(
            title = newMeetingInfo.title,
            startTime = newMeetingInfo.startTime,
            endTime = newMeetingInfo.endTime,
            attendees = newMeetingInfo.attendees.map { attendee ->
                MeetingParticipant(
                    name = attendee.name,
                    email = attendee.email,
                )
            },
            description = newMeetingInfo.description,
            password = newMeetingInfo.password
        )
    }

    fun toCalendarEvent(data: ScheduledMeetingData, title: String?): MeetingParamsRequest {
        val start = isoDateFormat.format(Date(data.startTime))
        // End is start plus duration in the millisecond units Date expects; startTime 0 with
        // duration 3600000 formats as 1970-01-01T01:00:00.000Z.
        val end = isoDateFormat.format(Date(data.startTime + data.duration))
        // Attendees without an email are dropped, a missing name falls back to the email, and a
        // null attendee list stays null.
        val attendees = data.attendees?.mapNotNull { attendee ->
            attendee.email
                ?.let { email ->
                    MeetingParamsAttendeeRequest(
                        email = email,
                        name = attendee.name ?: email
                    )
                }
        }

        return MeetingParamsRequest(
            title = title.orEmpty(),
            meetingParamsCalendarRequest = MeetingParamsCalendarRequest(
                externalEventId = data.externalEventId,
                startTime = start,
                endTime = end,
                attendees = attendees
            )
        )
    }

    fun unknownErrorAlert(): AlertMessage =
        AlertMessage(
            messageId = R.string.dialog_unknown_error_text,
            titleId = R.string.dialog_unknown_error_title
        )
}
