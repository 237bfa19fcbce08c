/*
 * Calendar link status: calendar email, provider and external sync status, each an optional string
 * defaulting to null under matching JSON keys.
 */
package calendar.model

import com.google.gson.annotations.SerializedName

data class UserCalendarStatus(
    @SerializedName("calendarEmail") val calendarEmail: String? = null,
    @SerializedName("calendarProvider") val calendarProvider: String? = null,
    @SerializedName("externalAccountSyncStatus") val externalAccountSyncStatus: String? = null
)
