/*
 * Models an upcoming meeting as a MeetingItem, with its start state, joining details and attendee
 * list. Identity is decided by the first key present on either side: external event id, then
 * meeting code, then URL plus start time. HashCode follows the same order, so equal items hash
 * alike.
 */
package net.evvotec.anymeeting.calendar.domain.model.conference

import net.evvotec.anymeeting.extensions.ui.resources.StringWrapper

data class ScheduledMeeting(
    override val meetingTitle: StringWrapper?,
    override val startTime: Long,
    override val duration: Long,
    override val organizerName: String?,
    val isOrganizer: Boolean,
    val isStarted: Boolean,
    val canBeStarted: Boolean,
    val isLoading: Boolean,
    val meetingService: MeetingService?,
    val isPhoneCall: Boolean,
    val meetingUrl: String?,
    val externalEmail: String?,
    val externalMeetingType: ExternalMeetingType?,
    val meetingCode: String?,
    val meetingPassword: String?,
    val externalEventId: String?,
    val shortcut: String?,
    val attendees: List<AttendeeInfo>
) : MeetingItem() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ScheduledMeeting

        // Whichever side has a key decides the outcome. If only one has externalEventId, the two
        // differ even when their meeting codes match. With none of the three keys, the result is
        // false, so only the same instance matches.
        return when {
            externalEventId != null || other.externalEventId != null -> externalEventId == other.externalEventId
            meetingCode != null || other.meetingCode != null -> meetingCode == other.meetingCode
            meetingUrl != null || other.meetingUrl != null -> {
                // Pairing the start time with the URL means one link used at 9:00 and at 10:00
                // gives two distinct meetings.
                meetingUrl == other.meetingUrl && startTime == other.startTime
            }

            else -> false
        }
    }

    override fun hashCode(): Int {
        // When no key is set, this falls back to super.hashCode().
        return externalEventId?.hashCode()
            ?: meetingCode?.hashCode()
            ?: meetingUrl?.hashCode()?.let { it * 31 + startTime.hashCode() }
            ?: super.hashCode()
    }

    override fun toString(): String {
        return "ScheduledMeeting(meetingTitle=$meetingTitle, startTime=$startTime, " +
            "duration=$duration, organizerName=$organizerName, isOrganizer=$isOrganizer, " +
            "isStarted=$isStarted, canBeStarted=$canBeStarted, isLoading=$isLoading, " +
            "meetingService=$meetingService, isPhoneCall=$isPhoneCall, meetingUrl=$meetingUrl, " +
            "externalEmail=$externalEmail, externalMeetingType=$externalMeetingType, meetingCode=$meetingCode, " +
            "meetingPassword=$meetingPassword, externalEventId=$externalEventId, " +
            "shortcut=$shortcut, attendees=$attendees)"
    }
}
