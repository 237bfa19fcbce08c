/*
 * Holds one attendee's email and name for the JSON attendee list.
 */
package app.text

import com.google.gson.annotations.SerializedName as JsonName

data class MeetingParamsAttendeeRequest(
    @field:JsonName("email") val email: String,
    @field:JsonName("name") val name: String,
)
