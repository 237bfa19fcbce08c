/*
 * Holds a token response read by Gson, which maps snake_case and camelCase JSON keys onto
 * properties; only accessToken and expiresIn are declared non-nullable.
 */
package app.model.session

import com.google.gson.annotations.SerializedName

data class AccessToken(
    @SerializedName("id_token") val idToken: String?,
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("ipsToken") private val ipsToken: String?,
    @SerializedName("ipsTokenTtl") private val ipsTokenTtl: Long?,
    @SerializedName("refresh_token") val refreshToken: String?,
    @SerializedName("expires_in") val expiresIn: Long,
    @SerializedName("token_type") private val tokenType: String?
)
