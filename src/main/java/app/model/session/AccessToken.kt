package app.model.session

/**
 * Only accessToken and expiresIn are non-null; every other field may be absent from the payload.
 */
data class AccessToken(
    @h4.b_2("id_token") val idToken: String?,
    @h4.b_2("access_token") val accessToken: String,
    @h4.b_2("ipsToken") private val ipsToken: String?,
    @h4.b_2("ipsTokenTtl") private val ipsTokenTtl: Long?,
    @h4.b_2("refresh_token") val refreshToken: String?,
    @h4.b_2("expires_in") val expiresIn: Long,
    @h4.b_2("token_type") private val tokenType: String?
)
