/*
 * Immutable, Serializable snapshot of one meeting. Notes and the recording each have a
 * VisibilityStatus next to their optional value. The count of attendees is stored apart from the
 * attendees collection, which defaults to empty. The recording state defaults to LOADING.
 */
package net.evvotec.anymeeting.calendar.ui.model

import java.io.Serializable
import net.evvotec.anymeeting.calendar.domain.model.conference.AttendeeInfo
import net.evvotec.anymeeting.extensions.ui.resources.StringWrapper

data class MeetingDetails(
    val isHistoryMeeting: Boolean,
    val url: String?,
    val code: String?,
    val password: String? = null,
    val title: StringWrapper?,
    val startTime: Long,
    val duration: Long,
    val attendeesCount: Int,
    val attendees: Collection<AttendeeInfo> = emptyList(),
    val recordingUrl: String? = null,
    val notes: String? = null,
    val notesVisibilityStatus: VisibilityStatus,
    val recordingVisibilityStatus: VisibilityStatus,
    val recordingState: LoadingStatus = LoadingStatus.LOADING,
) : Serializable
