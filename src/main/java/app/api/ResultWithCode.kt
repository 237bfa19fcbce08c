/*
 * Generic Gson-mapped response envelope holding a message, an optional code and a data payload of
 * type T.
 */
package app.api

import com.google.gson.annotations.SerializedName

data class ResultWithCode<T>(
    @SerializedName("message")
    var message: String?,
    @SerializedName("code")
    var code: Int?,
    @SerializedName("data")
    var data: T?,
)
