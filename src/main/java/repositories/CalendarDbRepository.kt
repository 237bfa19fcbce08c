/*
 * Suspending reads and writes over the cached meetings, looked up either by time window or by code
 * and external id.
 */
package repositories

import meetingdata.ScheduledMeetingData as ScheduledMeeting

/**
 * The widgets' cache of scheduled meetings (DBRepository over Room's MeetingsDao). Times are epoch
 * milliseconds.
 */
interface CalendarDbRepository {
    suspend fun replaceAll(meetings: List<ScheduledMeeting>)

    suspend fun query(startDate: Long, endDate: Long): List<ScheduledMeeting>

    suspend fun replaceDate(meetings: List<ScheduledMeeting>, startDate: Long, endDate: Long)

    /**
     * Either key may be null, and callers must handle the nullable result.
     */
    suspend fun query(meetingCode: String?, externalId: String?): ScheduledMeeting?

    suspend fun setMeetingStarted(meetingCode: String)
}
