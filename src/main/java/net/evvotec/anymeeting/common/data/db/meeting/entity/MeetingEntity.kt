package net.evvotec.anymeeting.common.data.db.meeting.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The row key is externalId, so two meetings with the same externalId map to one row. Attendees
 * are held in a single nullable string column.
 */
@Entity(tableName = MeetingEntityKt.TABLE_MEETINGS)
data class MeetingEntity(
    @PrimaryKey
    val externalId: String,
    val meetingCode: String?,
    val startTime: Long,
    val endTime: Long,
    val shortcut: String?,
    val meetingUrl: String,
    val organizerName: String?,
    val isOrganiser: Boolean,
    val title: String,
    val meetingPassword: String?,
    val duration: Long,
    val isPhoneCall: Boolean,
    val externalEmail: String?,
    val externalMeetingType: String?,
    val attendees: String?,
    val isStarted: Boolean
)
