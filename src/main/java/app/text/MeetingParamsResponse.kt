/*
 * Reads only the meetingCode key from the reply, and Gson skips any other keys.
 */
package app.text

import com.google.gson.annotations.SerializedName as JsonName

data class MeetingParamsResponse(
    @field:JsonName("meetingCode") var meetingCode: String,
)
