/*
 * Request body for creating a meeting: the title is required, scheduled defaults to false, the
 * password defaults to on, and the calendar block is keyed calendar.
 */
package app.text

import com.google.gson.annotations.SerializedName as JsonName

data class MeetingParamsRequest(
    @field:JsonName("title") val title: String,

    @field:JsonName("scheduled") val scheduled: Boolean = false,

    @field:JsonName("enableMeetingPassword") val enableMeetingPassword: Boolean = true,

    @field:JsonName("calendar") val meetingParamsCalendarRequest: MeetingParamsCalendarRequest?,
)
