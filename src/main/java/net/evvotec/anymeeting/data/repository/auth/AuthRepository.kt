/*
 * Implements the authentication repository by combining the STS, calendar and Firebird REST
 * clients with preference storage. It covers an authorization-code login with PKCE, a
 * password-grant token call, loading user profile data, and ending a session. A login starts with
 * buildAuthorizeUrl, which sends the state, the code challenge and the device id. After the
 * redirect, getSTSToken sends the code verifier from the same pkceStorage, with the same redirect
 * URI and scope. Fetched user info, features and identity are cached as JSON in prefsStorage under
 * USER_INFO, USER_FEATURES and USER_IDENTITY, and getSession rebuilds a session from those keys
 * alone.
 */
package net.evvotec.anymeeting.data.repository.auth

import d5.PermissionUtils
import e7.UserInfo
import d7.UserFeatures
import java.util.Locale
import java.util.UUID
import net.evvotec.anymeeting.common.data.cache.IDeviceIdStorage
import net.evvotec.anymeeting.common.data.cache.IPKCECodesStorage
import net.evvotec.anymeeting.common.data.cache.PrefsStorage
import net.evvotec.anymeeting.common.data.model.auth.UserIdentityData
import net.evvotec.anymeeting.data.datasource.rest.CalendarApi
import net.evvotec.anymeeting.data.datasource.rest.CalendarAuthenticatedApi
import net.evvotec.anymeeting.data.datasource.rest.FirebirdApi
import net.evvotec.anymeeting.data.datasource.rest.FirebirdAuthenticatedApi
import net.evvotec.anymeeting.data.datasource.rest.StsApi
import o7.Session
import o7.Tokens
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import q7.IAuthRepository
import z5.StsConfig

class AuthRepository(
    private val stsApi: StsApi,
    private val calendarApi: CalendarApi,
    private val calendarAuthenticatedApi: CalendarAuthenticatedApi,
    private val firebirdApi: FirebirdApi,
    private val firebirdAuthenticatedApi: FirebirdAuthenticatedApi,
    private val prefsStorage: PrefsStorage,
    private val appStorage: PrefsStorage,
    private val sessionFactory: PermissionUtils,
    private val pkceStorage: IPKCECodesStorage,
    private val deviceIdStorage: IDeviceIdStorage,
) : IAuthRepository {
    /**
     * Created on first use and then fixed for this repository instance, so every authorize URL it
     * builds carries the same state value.
     */
    private val loginRequestState by lazy { UUID.randomUUID().toString() }

    /**
     * Makes no network call and may return null; any cache key that was never stored is simply
     * read back and passed on to createSession.
     */
    override fun getSession(): Session? {
        val rawUserInfo = prefsStorage.getJsonData("USER_INFO", UserInfo::class.java)
        val rawUserFeatures = prefsStorage.getJsonData("USER_FEATURES", UserFeatures::class.java)
        val rawUserIdentity = prefsStorage.getJsonData("USER_IDENTITY", UserIdentityData::class.java)
        return sessionFactory.createSession(rawUserInfo, rawUserFeatures, rawUserIdentity)
    }

    /**
     * With a null accessToken the authenticated clients are used without a header; otherwise
     * "Bearer <token>" is sent explicitly. A failure fetching user info propagates to the caller,
     * while failures fetching features and identity are swallowed as null.
     */
    override suspend fun getUserInfo(accessToken: String?, ignoreUserIdentity: Boolean): Session {
        val userInfoResponse =
            if (accessToken == null) {
                firebirdAuthenticatedApi.getUserInfo()
            } else {
                firebirdApi.getUserInfo("Bearer $accessToken")
            }
        prefsStorage.storeJsonData(userInfoResponse, "USER_INFO")
        // When the features call fails, nothing is written, so any USER_FEATURES value stored
        // earlier stays in the cache even though this session gets null.
        val userFeatures = try {
            val userFeaturesResponse =
                if (accessToken == null) {
                    calendarAuthenticatedApi.getFeatures()
                } else {
                    calendarApi.getFeatures("Bearer $accessToken")
                }
            prefsStorage.storeJsonData(userFeaturesResponse, "USER_FEATURES")
            userFeaturesResponse
        } catch (e: Exception) {
            null
        }
        // A cached identity wins; the network is asked only when none is stored, and then always
        // through firebirdAuthenticatedApi, even when an explicit accessToken was passed.
        val userIdentity = try {
            if (ignoreUserIdentity) {
                null
            } else {
                prefsStorage.getJsonData("USER_IDENTITY", UserIdentityData::class.java)
                    ?: firebirdAuthenticatedApi.getUserIdentity().also { identity ->
                        prefsStorage.storeJsonData(
                            identity,
                            "USER_IDENTITY"
                        )
                    }
            }
        } catch (e: Exception) {
            null
        }
        // The `!!` turns a null from createSession into a NullPointerException instead of
        // returning a nullable session.
        return sessionFactory.createSession(userInfoResponse, userFeatures, userIdentity)!!
    }

    /**
     * Exchanges username and password directly for tokens with the "password" grant; the response
     * is tagged "scope.firebird" when converted.
     */
    override suspend fun getFirebirdApiToken(username: String, password: String): Tokens {
        val response = firebirdApi.getApiToken(
            grantType = "password",
            username = username,
            password = password
        )
        return sessionFactory.toTokens("scope.firebird", response)
    }

    /**
     * Revocation and end-session run in separate try blocks, so a failed revoke still lets
     * endSession run. A null tokens object, or null fields, skips the matching call.
     */
    override suspend fun tryEndSession(tokens: Tokens?) {
        try {
            tokens?.refreshToken?.let { refreshToken ->
                stsApi.revokeToken(
                    refreshToken,
                    "refresh_token"
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            tokens?.idToken?.let { idToken ->
                stsApi.endSession(idToken)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both the redirect URI and the scope must match those sent by buildAuthorizeUrl, and the
     * verifier must pair with the challenge sent there.
     */
    override suspend fun getSTSToken(code: String): Tokens {
        val codeVerifier = pkceStorage.getCodeVerifier()
        val response = stsApi.getAccessToken(
            grantType = "authorization_code",
            code = code,
            redirectUri = "serverdata://ststoken",
            scope = "openid offline_access api.user.video-conference",
            codeVerifier = codeVerifier,
            acr = deviceIdStorage.getDeviceIdWithPrefix()
        )
        return sessionFactory.toTokens("scope.sts", response)
    }

    override fun buildAuthorizeUrl(loginHint: String?): String {
        // An STS URL that cannot be parsed makes toHttpUrlOrNull return null, which ends in the
        // NullPointerException below. The culture is built as language-country, for example
        // "en-US", or "en-" when the locale has no country.
        val builder = StsConfig.getStsUrl().toHttpUrlOrNull()?.newBuilder()
            ?.addPathSegments("connect/authorize")
            ?.addQueryParameter("response_type", "code")
            ?.addQueryParameter("client_id", "YOUR_CLIENT_ID")
            ?.addQueryParameter("redirect_uri", "serverdata://ststoken")
            ?.addQueryParameter("state", loginRequestState)
            ?.addQueryParameter("scope", "openid offline_access api.user.video-conference")
            ?.addQueryParameter("login_hint", loginHint)
            ?.addQueryParameter("code_challenge", pkceStorage.getCodeChallenge())
            ?.addQueryParameter("code_challenge_method", "S256")
            ?.addQueryParameter(
                "culture",
                Locale.getDefault().let { "${it.language}-${it.country}" }
            )
            ?.addQueryParameter("acr_values", deviceIdStorage.getDeviceIdWithPrefix())
            ?: throw NullPointerException("Invalid sts url ${StsConfig.getStsUrl()}")
        return builder.build().toString()
    }

    /**
     * A lighter variant of getUserInfo: it caches only USER_INFO and builds the session with null
     * features and identity.
     */
    override suspend fun loadUserInfo(accessToken: String?): Session {
        val userInfoResponse =
            if (accessToken == null) {
                firebirdAuthenticatedApi.getUserInfo()
            } else {
                firebirdApi.getUserInfo("Bearer $accessToken")
            }
        prefsStorage.storeJsonData(userInfoResponse, "USER_INFO")
        return sessionFactory.createSession(userInfoResponse, null, null)!!
    }

    /**
     * Read from appStorage rather than prefsStorage, so clearUserPrefs below, which clears
     * prefsStorage, is not the call that removes it.
     */
    override fun getLastMeetingCode(): String? =
        appStorage.getString("LAST_MEETING_CODE")

    override fun getLastEmail(): String? =
        appStorage.getString("LAST_EMAIL")

    override fun clearUserPrefs() {
        prefsStorage.clearUserPrefs()
    }

    override fun release() {}
}
