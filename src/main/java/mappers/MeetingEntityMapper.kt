/*
 * Maps meetings to cache rows and rows back to meetings, resolving titles to text with the context
 * and storing attendees as Gson JSON.
 */
package mappers

import android.content.Context
import app.text2.PlainText
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import meetingdata.ScheduledMeetingData as ScheduledMeeting
import net.evvotec.anymeeting.calendar.domain.model.conference.AttendeeInfo
import net.evvotec.anymeeting.common.data.db.meeting.entity.MeetingEntity

/**
 * Scheduled meetings to rows of the widgets' cache and back. A row is keyed by the meeting's
 * calendar event id, else its code, else its link and start; the attendees are kept as JSON; the
 * title as its text. Whether a cached meeting can be started is worked out again when it is read
 * (from 15 minutes before its start, as MeetingMapper has it).
 */
class MeetingEntityMapper(private val context: Context, private val gson: Gson) {

    /**
     * Key fallbacks: with no event id or code, link "u" and start 1000 give "u@1000", and a null
     * link gives "null@1000". Rows with equal keys collide on the primary key.
     */
    fun toEntities(meetings: List<ScheduledMeeting>): List<MeetingEntity> = meetings.map { meeting ->
        MeetingEntity(
            externalId = meeting.externalEventId ?: meeting.meetingCode ?: "${meeting.meetingUrl}@${meeting.startTime}",
            meetingCode = meeting.meetingCode,
            startTime = meeting.startTime,
            endTime = meeting.startTime + meeting.duration,
            shortcut = meeting.shortcut,
            meetingUrl = meeting.meetingUrl.orEmpty(),
            organizerName = meeting.organizer,
            isOrganiser = meeting.isOrganizer,
            title = meeting.meetingTitle?.resolve(context).orEmpty(),
            meetingPassword = meeting.meetingPassword,
            duration = meeting.duration,
            isPhoneCall = meeting.isPhoneCall,
            externalEmail = meeting.externalEmail,
            externalMeetingType = meeting.externalMeetingType.toString(),
            attendees = meeting.attendees?.let(gson::toJson),
            isStarted = meeting.isStarted
        )
    }

    /**
     * Not an exact inverse of toEntities. The title comes back as PlainText, an empty link as
     * null, a null or non-numeric meeting type as 0 and isLoading as false. externalEventId
     * receives the row key even when that key was built from the code or link.
     */
    fun toScheduledMeeting(entity: MeetingEntity): ScheduledMeeting = ScheduledMeeting(
        isStarted = entity.isStarted,
        canBeStarted = entity.startTime - System.currentTimeMillis() <= START_WINDOW,
        meetingTitle = PlainText(entity.title),
        startTime = entity.startTime,
        duration = entity.duration,
        organizer = entity.organizerName,
        isOrganizer = entity.isOrganiser,
        isPhoneCall = entity.isPhoneCall,
        meetingUrl = entity.meetingUrl.ifEmpty { null },
        externalEmail = entity.externalEmail,
        externalMeetingType = entity.externalMeetingType?.toIntOrNull() ?: 0,
        meetingCode = entity.meetingCode,
        meetingPassword = entity.meetingPassword,
        externalEventId = entity.externalId,
        shortcut = entity.shortcut,
        attendees = entity.attendees?.let { gson.fromJson<List<AttendeeInfo>>(it, ATTENDEES) },
        isLoading = false
    )

    private companion object {
        // 15 minutes, or 900,000 ms, compared with startTime minus now. A start 10 minutes away
        // gives 600,000, so the meeting can be started; 20 minutes away gives 1,200,000, so it
        // cannot; a start already past is negative, so it can be started.
        const val START_WINDOW = 15 * 60 * 1000L
        // Keeps the element type that erasure would drop, so Gson returns AttendeeInfo objects
        // rather than maps.
        val ATTENDEES = object : TypeToken<List<AttendeeInfo>>() {}.type
    }
}
