/*
 * Gson-mapped response envelope holding a message, a code and a typed payload, each possibly null.
 */
package app.meeting.model

import com.google.gson.annotations.SerializedName

data class ResultWithCode<T>(
    @SerializedName("message") val message: String?,
    @SerializedName("code") val code: Int?,
    @SerializedName("data") val data: T?
)
