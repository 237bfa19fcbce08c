/*
 * Error body Gson maps from message, code and data keys, where data nests an ErrorResponseData.
 */
package app.api

import com.google.gson.annotations.SerializedName

data class MeetingErrorResponse(
    @SerializedName("message")
    var message: String?,
    @SerializedName("code")
    var code: Int,
    @SerializedName("data")
    var data: ErrorResponseData?,
)
