/*
 * Attendee name and email, both required, mapped by Gson to same-named keys.
 */
package calendar.model

import com.google.gson.annotations.SerializedName

data class MeetingParticipant(
    @SerializedName("name") val name: String,
    @SerializedName("email") val email: String
)
