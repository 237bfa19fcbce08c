/*
 * Turns a server scheduled-meeting record into the app's meeting model, or null when it should not
 * be shown, and turns Retrofit HTTP failures into meeting exceptions. Dates are parsed and
 * formatted with one shared GMT formatter. Conference links are reduced to the server-domain link
 * found in their text. toMeeting filters in a fixed order before building the result: not today,
 * then finished or archived status, then no way to join.
 */
package meetings

import android.text.format.DateUtils
import config.server.ServerConfig
import meeting.errors.MeetingError
import meeting.errors.MeetingHostException
import app.text2.PlainText
import app.text2.ResourceText
import meetingdata.ScheduledMeetingData as Meeting
import net.evvotec.anymeeting.calendar.domain.model.conference.AttendeeInfo as Participant
import net.serverdata.newmeeting.R
import app.meeting.model.ScheduledMeeting
import retrofit2.HttpException
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

class MeetingMapper {
    
    fun toMeeting(scheduledMeeting: ScheduledMeeting): Meeting? {
        // A missing or unparsable start becomes 0, which DateUtils.isToday treats as a day long
        // past, so the next check drops such meetings.
        val startTime = scheduledMeeting.startTime?.let {
            try {
                serverDateFormat.parse(it).time
            } catch (e: ParseException) {
                0L
            }
        } ?: 0L
        
        if (!DateUtils.isToday(startTime)) {
            return null
        }
        
        // End time falls back to 0 the same way, so a not-yet-started meeting with no end counts
        // as ended below.
        val endTime = scheduledMeeting.endTime?.let {
            try {
                serverDateFormat.parse(it).time
            } catch (e: ParseException) {
                0L
            }
        } ?: 0L
        
        // Statuses outside both branches, such as Active, skip the end-time check, so a running
        // meeting is kept even after its planned end.
        when (scheduledMeeting.meetingProperties?.sessionStatus) {
            null, "None", "NotStarted" -> {
                // Do not process meetings that have ended
                if (endTime < System.currentTimeMillis()) {
                    return null
                }
            }
            
            "Archived",
            "Completed" -> {
                return null
            }
        }
        
        val accessCode = scheduledMeeting.meetingProperties?.accessCode
        val conferenceUrl = scheduledMeeting.conferenceUrl?.let {
            val matcher = urlPattern.matcher(it)
            // matches() must cover the whole text, which the leading and trailing wildcards allow,
            // so group 1 is the link inside it; text with no such link is kept unchanged.
            if (matcher.matches()) {
                @Suppress("SwallowedException")
                try {
                    matcher.group(1)
                } catch (e: Exception) {
                    null
                }
            } else {
                it
            }
        }
        
        // A meeting is returned only when it can be joined by access code or by link.
        if (accessCode == null && conferenceUrl == null) {
            return null
        }
        
        val isHost = scheduledMeeting.isHost ?: false
        
        // Duration example: a start at 10:00 and an end at 11:00 give 3,600,000 ms; with no end it
        // runs up to now, and with no start it is 0. Organizer is null for the host, otherwise the
        // display name, falling back to email when the name is blank. A null or unlisted provider,
        // compared lowercased, maps to 11. For canBeStarted, a start 20 minutes away gives
        // 1,200,000 > 900,000, so false.
        return Meeting(
            meetingTitle = scheduledMeeting.title?.let(::PlainText) ?: ResourceText(R.string.home_calendar_untitled_meeting),
            startTime = startTime,
            isStarted = scheduledMeeting.meetingProperties?.sessionStatus == "Active",
            duration = if (startTime > 0L) ((if (endTime > 0L) endTime else System.currentTimeMillis()) - startTime) else 0L,
            organizer = if (scheduledMeeting.isHost == true) null else scheduledMeeting.host?.displayName?.takeUnless { it.isNullOrBlank() } ?: scheduledMeeting.host?.email?.takeUnless { it.isNullOrBlank() },
            isOrganizer = isHost,
            isPhoneCall = scheduledMeeting.meetingProperties?.type == "PhoneConference",
            meetingUrl = conferenceUrl,
            externalEmail = scheduledMeeting.host?.email,
            externalMeetingType = when (scheduledMeeting.conferenceProvider?.lowercase(Locale.US)) {
                "zoom" -> 1
                "gotomeeting" -> 2
                "webex" -> 3
                "microsoftteams" -> 4
                "bluejeans" -> 5
                "googlemeet" -> 6
                "univergebluemeet" -> 9
                "gomeet" -> 10
                "anymeeting" -> 8
                else -> 11
            },
            meetingCode = accessCode,
            meetingPassword = scheduledMeeting.meetingProperties?.password,
            externalEventId = scheduledMeeting.externalEventId,
            shortcut = scheduledMeeting.host?.shortcut,
            attendees = scheduledMeeting.attendees?.map { Participant(email = it.email, name = it.name) },
            // A meeting can be started from 15 minutes before its start on, the window the
            // "meeting starting soon" check uses; the one being loaded is marked by the store.
            canBeStarted = startTime - System.currentTimeMillis() <= 900000L,
            isLoading = false
        )
    }
    
    fun formatDate(date: Date): String {
        return serverDateFormat.format(date)
    }
    
    /**
     * The error body is read before the codes are checked, so a failed read surfaces as
     * IOException, and a null body becomes the text "null". Status 401 is checked before 302, and
     * only other codes are matched on the exact body text.
     */
    @Throws(IOException::class)
    fun mapHttpError(exception: HttpException): Exception {
        val response = exception.response()
        return if (response != null) {
            val error: MeetingError
            val body = response.errorBody()?.string().toString()
            error = when {
                response.code() == 401 -> MeetingError(MeetingError.MeetingErrorType.NOT_AUTHORIZED)
                response.code() == 302 -> MeetingError(MeetingError.MeetingErrorType.ALREADY_STARTED)
                body == "No active meeting found" -> MeetingError(MeetingError.MeetingErrorType.NOT_FOUND)
                else -> MeetingError(MeetingError.MeetingErrorType.SERVER_ERROR)
            }
            MeetingHostException(error, response)
        } else {
            exception
        }
    }
    
    /**
     * Wraps any response as a generic server error whatever its status; without a response, the
     * original exception is returned.
     */
    fun toServerError(exception: HttpException): Exception {
        val response = exception.response()
        return if (response != null) {
            MeetingHostException(MeetingError(MeetingError.MeetingErrorType.SERVER_ERROR), response)
        } else {
            exception
        }
    }
    
    // Captures a meeting link on the server domain (group 1) inside surrounding text
    private val urlPattern = Pattern.compile(
        ".*((?:http|https)://(?:.*\\.)?${ServerConfig.domain}(?!/(?:signup|accountmanager|admingateway|webconference|piid=))(?:[/\\?](?:(?:[a-zA-Z0-9[\u00a0-\ud7ff\uf900-\ufdcf\ufdf0-\uffef\ud800\udc00-\ud83f\udffd\ud840\udc00-\ud87f\udffd\ud880\udc00-\ud8bf\udffd\ud8c0\udc00-\ud8ff\udffd\ud900\udc00-\ud93f\udffd\ud940\udc00-\ud97f\udffd\ud980\udc00-\ud9bf\udffd\ud9c0\udc00-\ud9ff\udffd\uda00\udc00-\uda3f\udffd\uda40\udc00-\uda7f\udffd\uda80\udc00-\udabf\udffd\udac0\udc00-\udaff\udffd\udb00\udc00-\udb3f\udffd\udb44\udc00-\udb7f\udffd&&[^\u00a0[\u2000-\u200a]\u2028\u2029\u202f\u3000]];/\\?:@&=#~\\-\\.\\+!\\*'\\(\\),_\\\$])|(?:%[a-fA-F0-9]{2}))*)?).*",
        Pattern.DOTALL or Pattern.CASE_INSENSITIVE
    )
    
    /**
     * Parses offsets such as +0000 from the server text, and because the zone is GMT, formatDate
     * always writes times in GMT.
     */
    private val serverDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("GMT")
    }
}
