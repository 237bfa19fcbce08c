/*
 * Represents a past meeting as a MeetingItem, with its host, participant count and flags for which
 * notes, messages, virtual assist or recording exist. Identity rests on accessCode alone. Equals
 * and hashCode ignore every other property, so two snapshots of the same meeting with different
 * counts or flags compare equal.
 */
package net.evvotec.anymeeting.calendar.domain.model.conference

import net.evvotec.anymeeting.extensions.ui.resources.StringWrapper

data class HistoryMeeting(
    override val meetingTitle: StringWrapper?,
    override val startTime: Long,
    override val duration: Long,
    override val organizerName: String?,
    val isOrganizer: Boolean,
    val accessCode: String,
    val isHost: Boolean,
    val hostName: String,
    val hostEmail: String,
    val participantsCount: Int,
    val hasNotes: Boolean,
    val hasMessages: Boolean,
    val hasVirtualAssist: Boolean,
    val hasRecording: Boolean
) : MeetingItem() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HistoryMeeting

        if (accessCode != other.accessCode) return false

        return true
    }

    override fun hashCode(): Int {
        // The class hash is folded in with factor 31, but equal access codes in this class still
        // always produce equal hashes, matching equals.
        return javaClass.hashCode() * 31 + accessCode.hashCode()
    }

    /**
     * Spelled out by hand so that every constructor property, including those outside equals,
     * shows up in logs.
     */
    override fun toString(): String {
        return "HistoryMeeting(meetingTitle=$meetingTitle, startTime=$startTime, duration=$duration, " +
            "organizerName=$organizerName, isOrganizer=$isOrganizer, accessCode=$accessCode, " +
            "isHost=$isHost, hostName=$hostName, hostEmail=$hostEmail, " +
            "participantsCount=$participantsCount, hasNotes=$hasNotes, hasMessages=$hasMessages, " +
            "hasVirtualAssist=$hasVirtualAssist, hasRecording=$hasRecording)"
    }
}
