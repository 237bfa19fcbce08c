package app.model.session

/**
 * Only accessToken and expiresIn are non-null; every other field may be absent from the payload.
 */
data class AccessToken(
    @com.google.gson.annotations.SerializedName("id_token") val idToken: String?,
    @com.google.gson.annotations.SerializedName("access_token") val accessToken: String,
    @com.google.gson.annotations.SerializedName("ipsToken") private val ipsToken: String?,
    @com.google.gson.annotations.SerializedName("ipsTokenTtl") private val ipsTokenTtl: Long?,
    @com.google.gson.annotations.SerializedName("refresh_token") val refreshToken: String?,
    @com.google.gson.annotations.SerializedName("expires_in") val expiresIn: Long,
    @com.google.gson.annotations.SerializedName("token_type") private val tokenType: String?
)
