/*
 * Holds one scheduled meeting's details as read-only values and gives the class value semantics by
 * hand. equals and hashCode both walk all fifteen fields in declaration order. toString prints
 * some fields under labels that differ from the property names and shows the external meeting type
 * through a formatter instead of as a raw number.
 */
package app.meeting4

import am.webrtc.MeetingTypeFormatter
import util.EnumHashes

internal class Meeting(
        val meetingTitle: String?,
        val startTime: Long,
        val started: Boolean,
        val duration: Long,
        val organizer: String?,
        val organizerFlag: Boolean,
        val phoneCall: Boolean,
        val meetingUrl: String?,
        val externalEmail: String?,
        val externalMeetingType: Int,
        val meetingCode: String?,
        val meetingPassword: String?,
        val externalEventId: String?,
        val shortcut: String?,
        val attendees: List<Participant>?
) {
        /**
         * The labels isStarted, isOrganizer and isPhoneCall print the started, organizerFlag and
         * phoneCall properties.
         */
        override fun toString(): String = "ScheduledMeetingData(" +
                        "meetingTitle=$meetingTitle, " +
                        "startTime=$startTime, " +
                        "isStarted=$started, " +
                        "duration=$duration, " +
                        "organizer=$organizer, " +
                        "isOrganizer=$organizerFlag, " +
                        "isPhoneCall=$phoneCall, " +
                        "meetingUrl=$meetingUrl, " +
                        "externalEmail=$externalEmail, " +
                        "externalMeetingType=${MeetingTypeFormatter.wsMeetingTypeToString(externalMeetingType)}, " +
                        "meetingCode=$meetingCode, " +
                        "meetingPassword=$meetingPassword, " +
                        "externalEventId=$externalEventId, " +
                        "shortcut=$shortcut, " +
                        "attendees=$attendees)"

        /**
         * The first field that differs returns false; attendees uses List equality, so list order
         * and each Participant's own equals decide the result.
         */
        override fun equals(other: Any?): Boolean {
                if (this === other)
                        return true
                if (other !is Meeting)
                        return false
                if (this.meetingTitle != other.meetingTitle)
                        return false
                if (this.startTime != other.startTime)
                        return false
                if (this.started != other.started)
                        return false
                if (this.duration != other.duration)
                        return false
                if (this.organizer != other.organizer)
                        return false
                if (this.organizerFlag != other.organizerFlag)
                        return false
                if (this.phoneCall != other.phoneCall)
                        return false
                if (this.meetingUrl != other.meetingUrl)
                        return false
                if (this.externalEmail != other.externalEmail)
                        return false
                if (this.externalMeetingType != other.externalMeetingType)
                        return false
                if (this.meetingCode != other.meetingCode)
                        return false
                if (this.meetingPassword != other.meetingPassword)
                        return false
                if (this.externalEventId != other.externalEventId)
                        return false
                if (this.shortcut != other.shortcut)
                        return false
                if (this.attendees != other.attendees)
                        return false
                return true
        }
        /**
         * Starts from the title hash, then for each later field multiplies by 31 and adds that
         * field's hash, with null adding 0 and Int overflow wrapping silently; e.g. a null title
         * and startTime 5 give 0 * 31 + 5 = 5 after the second step.
         */
        override fun hashCode(): Int {
                var hash = this.meetingTitle?.hashCode() ?: 0
                hash = hash * 31 + this.startTime.hashCode()
                // Booleans add 1 for true and 0 for false.
                hash = hash * 31 + (if (this.started) 1 else 0)
                hash = hash * 31 + this.duration.hashCode()
                hash = hash * 31 + (this.organizer?.hashCode() ?: 0)
                hash = hash * 31 + (if (this.organizerFlag) 1 else 0)
                hash = hash * 31 + (if (this.phoneCall) 1 else 0)
                hash = hash * 31 + (this.meetingUrl?.hashCode() ?: 0)
                hash = hash * 31 + (this.externalEmail?.hashCode() ?: 0)
                // A type of 0 adds 0 without calling EnumHashes; any other value adds the result
                // of hashOf.
                hash = hash * 31 + (
                        if (this.externalMeetingType == 0) 0
                        else EnumHashes.hashOf(this.externalMeetingType)
                )
                hash = hash * 31 + (this.meetingCode?.hashCode() ?: 0)
                hash = hash * 31 + (this.meetingPassword?.hashCode() ?: 0)
                hash = hash * 31 + (this.externalEventId?.hashCode() ?: 0)
                hash = hash * 31 + (this.shortcut?.hashCode() ?: 0)
                // List hashCode folds in each Participant's hashCode in order.
                hash = hash * 31 + (this.attendees?.hashCode() ?: 0)
                return hash
        }
}
