/*
 * Gson-mapped state and code pair, both optional and null by default.
 */
package calendar.model

import com.google.gson.annotations.SerializedName

data class CalendarSignUpConfirmation(
    @SerializedName("state") val state: String? = null,
    @SerializedName("code") val code: String? = null
)
