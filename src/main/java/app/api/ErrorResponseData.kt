/*
 * Gson maps each property to its SerializedName key; only launchApp is a non-null Boolean, all the
 * other fields may be null.
 */
package app.api

import com.google.gson.annotations.SerializedName

data class ErrorResponseData(
    @SerializedName("name")
    var name: String?,
    @SerializedName("logo")
    var logo: String?,
    @SerializedName("resellerId")
    var resellerId: Int?,
    @SerializedName("resellerName")
    var resellerName: String?,
    @SerializedName("supportURL")
    var supportURL: String?,
    @SerializedName("launchApp")
    var launchApp: Boolean,
)
