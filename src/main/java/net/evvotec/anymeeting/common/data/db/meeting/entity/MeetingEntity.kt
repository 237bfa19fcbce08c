/*
 * Room row for one meeting, keyed by its external id and stored in the meetings table.
 */
package net.evvotec.anymeeting.common.data.db.meeting.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = MeetingEntityKt.TABLE_MEETINGS)
data class MeetingEntity(
    @PrimaryKey
    @ColumnInfo(name = MeetingEntityKt.COLUMN_EXTERNAL_ID)
    val externalId: String,
    @ColumnInfo(name = MeetingEntityKt.COLUMN_MEETING_CODE) val meetingCode: String?,
    @ColumnInfo(name = MeetingEntityKt.COLUMN_START_TIME) val startTime: Long,
    @ColumnInfo(name = MeetingEntityKt.COLUMN_END_TIME) val endTime: Long,
    val shortcut: String?,
    @ColumnInfo(name = "meeting_url") val meetingUrl: String,
    @ColumnInfo(name = "organizer_name") val organizerName: String?,
    @ColumnInfo(name = "is_organiser") val isOrganiser: Boolean,
    val title: String,
    @ColumnInfo(name = "meeting_password") val meetingPassword: String?,
    val duration: Long,
    @ColumnInfo(name = "is_phone_call") val isPhoneCall: Boolean,
    @ColumnInfo(name = "external_email") val externalEmail: String?,
    @ColumnInfo(name = "external_meeting_type") val externalMeetingType: String?,
    val attendees: String?,
    @ColumnInfo(name = MeetingEntityKt.COLUMN_IS_STARTED) val isStarted: Boolean
)
