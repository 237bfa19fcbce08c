/*
 * Request body carrying one required email, sent under the JSON key "email".
 */
package calendar.model

import com.google.gson.annotations.SerializedName

data class ConnectImpersonateRequest(
    @SerializedName("email") val email: String
)
