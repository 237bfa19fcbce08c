/*
 * Keeps scheduled meetings in the local database through MeetingsDao, with the mapper converting
 * between ScheduledMeeting and MeetingEntity rows. The replace methods delete first, either
 * everything or a date range, and then insert the mapped meetings.
 */
package net.evvotec.anymeeting.calendar.data.repository

import mappers.MeetingEntityMapper
import meetingdata.ScheduledMeetingData as ScheduledMeeting
import net.evvotec.anymeeting.common.data.db.meeting.dao.MeetingsDao
import net.evvotec.anymeeting.common.data.db.meeting.entity.MeetingEntity

class DBRepository(
    private val meetingsDao: MeetingsDao,
    private val mapper: MeetingEntityMapper
): repositories.CalendarDbRepository {

    override suspend fun replaceAll(meetings: List<ScheduledMeeting>) {
        meetingsDao.deleteAll()

        meetingsDao.insertAll(mapper.toEntities(meetings))
    }

    override suspend fun query(startDate: Long, endDate: Long): List<ScheduledMeeting> {
        return meetingsDao.queryByDate(startDate, endDate).map(mapper::toScheduledMeeting)
    }

    override suspend fun replaceDate(
        meetings: List<ScheduledMeeting>,
        startDate: Long,
        endDate: Long
    ) {
        // Only rows in this range are cleared before the insert, so meetings outside it stay in
        // place.
        meetingsDao.delete(startDate, endDate)

        meetingsDao.insertAll(mapper.toEntities(meetings))
    }

    override suspend fun query(
        meetingCode: String?,
        externalId: String?
    ): ScheduledMeeting? {
        // externalId is tried first. meetingCode is used only when externalId is null or has no
        // match. Null is returned when both are null or neither matches.
        var meeting: MeetingEntity? = null
        if(externalId != null) {
            meeting = meetingsDao.queryExternalId(externalId)
            if(meeting != null) {
                return mapper.toScheduledMeeting(meeting)
            }
        }

        meeting = meetingCode?.let { meetingsDao.queryByCode(it) }
        if(meeting != null) {
            return mapper.toScheduledMeeting(meeting)
        }

        return null
    }

    override suspend fun setMeetingStarted(meetingCode: String) {
        meetingsDao.setIsStarted(meetingCode, true)
    }

}
