/*
 * Immutable snapshot of one scheduled meeting, covering state flags, timing, organizer, join
 * details and attendees.
 */
package meetingdata

import java.io.Serializable
import net.evvotec.anymeeting.calendar.domain.model.conference.AttendeeInfo as Participant
import app.text2.ResourceText2 as ResourceText

/**
 * Java serialization works only if the ResourceText and Participant values it holds are
 * serializable too.
 */
data class ScheduledMeetingData(
    val isStarted: Boolean,
    val canBeStarted: Boolean,
    val meetingTitle: ResourceText?,
    val startTime: Long,
    val duration: Long,
    val organizer: String?,
    val isOrganizer: Boolean,
    val isPhoneCall: Boolean,
    val meetingUrl: String?,
    val externalEmail: String?,
    val externalMeetingType: Int,
    val meetingCode: String?,
    val meetingPassword: String?,
    val externalEventId: String?,
    val shortcut: String?,
    val attendees: List<Participant>?,
    val isLoading: Boolean
) : Serializable {

}
