/*
 * Holds the calendar connection URL, read from the JSON key "connectionUrl".
 */
package calendar.model

import com.google.gson.annotations.SerializedName

data class CalendarSignUpUrl(
    @SerializedName("connectionUrl") val url: String? = null
)
