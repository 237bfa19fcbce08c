/*
 * Declares sign-in calls: tokens got from a partner id, from a code, or from a username and
 * password, and user info for a possibly null access token. It also declares local reads of the
 * cached session, last e-mail and last meeting code, any of which may be null.
 */
package accounts

import app.auth.Result
import app.auth.Token
import app.auth.UserInfo

/**
 * Login and session operations; the suspending ones call the token service or the REST API.
 */
interface AuthService {
    suspend fun getFirebirdApiToken(partnerId: String): Token

    suspend fun getSTSToken(code: String): Token

    fun getCachedUserSession(): UserInfo?

    suspend fun getUserInfo(accessToken: String?): UserInfo

    /**
     * Takes no continuation, unlike the other remote operations.
     */
    fun buildAuthorizeUrl(loginHint: String): String

    suspend fun tryEndSession(token: Token?)

    suspend fun getFirebirdApiToken(username: String, password: String): Token

    suspend fun isAdStsUser(username: String): Result<Boolean>

    fun getLastEmail(): String?

    fun getLastMeetingCode(): String?

    fun reset()

    fun clearSession()
}
