/*
 * Holds the optional calendar part of a meeting request. Every field defaults to null, so callers
 * set only what they know.
 */
package app.text

import com.google.gson.annotations.SerializedName as JsonName

data class MeetingParamsCalendarRequest(
    @field:JsonName("externalEventId") val externalEventId: String? = null,
    @field:JsonName("startTime") val startTime: String? = null,
    @field:JsonName("endTime") val endTime: String? = null,
    @field:JsonName("attendees") val attendees: List<MeetingParamsAttendeeRequest>? = null,
)
