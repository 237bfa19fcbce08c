/*
 * Calls the login and backend REST APIs to get, exchange and revoke tokens, to fetch the user
 * profile and to build the browser authorize URL for authorization-code login. Every token
 * returned by an API is passed through tokenMapper, tagged "scope.sts" or "scope.firebird".
 * getUserInfo writes the user and features JSON into prefsStorage, getCachedUserSession reads them
 * back without any network call, and clearSession wipes them. meetingStorage is a separate store
 * that is only read here, for the last email and meeting code. The redirect URI and scope sent by
 * buildAuthorizeUrl are repeated in getSTSToken, because the code exchange must use the same
 * redirect URI.
 */
package auth.repository

import accounts.AuthService
import app.auth.Token
import app.auth.Result
import app.model.session.UserInfo
import calendar.model.FeaturesResponse
import auth.token.AuthTokenMapper
import config.server.ServerConfig
import java.util.Locale
import java.util.UUID
import net.evvotec.anymeeting.common.data.cache.PrefsStorage
import net.evvotec.anymeeting.data.datasource.rest.CalendarApi
import net.evvotec.anymeeting.data.datasource.rest.FirebirdApi
import net.evvotec.anymeeting.data.datasource.rest.FirebirdHostApi
import net.evvotec.anymeeting.data.datasource.rest.StsApi
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class AuthRepositoryImpl(
    private val stsApi: StsApi,
    private val calendarApi: CalendarApi,
    private val firebirdApi: FirebirdApi,
    private val firebirdHostApi: FirebirdHostApi,
    private val prefsStorage: PrefsStorage,
    private val meetingStorage: PrefsStorage,
    private val tokenMapper: AuthTokenMapper,
) : AuthService {
    private object RandomStateGenerator : Function0<String> {
        override fun invoke(): String {
            return UUID.randomUUID().toString()
        }
    }

    // OAuth "state" value, generated once per repository instance.
    private val state by lazy(RandomStateGenerator)

    override suspend fun getFirebirdApiToken(partnerId: String): Token {
        // partnerId is sent as the code with grant type "AdStsPartner". The result gets the same
        // "scope.firebird" tag as the password login further down.
        val accessToken = firebirdApi.getApiToken(grantType = "AdStsPartner", code = partnerId)
        return tokenMapper.toTokenInfo(
            tokenType = "scope.firebird",
            token = accessToken
        )
    }

    override suspend fun getSTSToken(code: String): Token {
        val accessToken = stsApi.getAccessToken(
            grantType = "authorization_code",
            code = code,
            redirectUri = "serverdata://ststoken",
            scope = "auth-svc openid client-instance-registration offline_access"
        )

        return tokenMapper.toTokenInfo(
            tokenType = "scope.sts",
            token = accessToken
        )
    }

    override fun getCachedUserSession(): app.auth.UserInfo? {
        // Either read can give null when nothing is cached. buildUserProfile then decides the
        // result, which can itself be null.
        val user =
            prefsStorage.getJsonData(key = "USER_INFO", clazz = UserInfo::class.java)
        val features =
            prefsStorage.getJsonData(key = "USER_FEATURES", clazz = FeaturesResponse::class.java)
        return tokenMapper.buildUserProfile(user = user, features = features)
    }

    override suspend fun getUserInfo(accessToken: String?): app.auth.UserInfo {
        // A null access token selects firebirdHostApi, which takes no token argument. Otherwise a
        // Bearer header value is built from the token.
        val user = if (accessToken == null) {
            firebirdHostApi.getUserInfo()
        } else {
            firebirdApi.getUserInfo(accessToken = "Bearer $accessToken")
        }
        // The user is cached before features are requested, so a failed features call still leaves
        // a fresh USER_INFO.
        prefsStorage.storeJsonData(data = user, key = "USER_INFO")
        // If the features call fails, features become null and no new USER_FEATURES value is
        // written, so any older cached value stays in place.
        val features = try {
            calendarApi.getFeatures().also { it ->
                prefsStorage.storeJsonData(data = it, key = "USER_FEATURES")
            }
        } catch (e: Exception) {
            null
        }
        // The !! throws if the mapper returns null for this user and features.
        return tokenMapper.buildUserProfile(user = user, features = features)!!
    }

    override fun buildAuthorizeUrl(loginHint: String): String {
        val baseUrl = ServerConfig.loginUrl
        // A loginUrl that cannot be parsed surfaces as a NullPointerException that includes the
        // bad URL in its message.
        val httpUrl = baseUrl.toHttpUrlOrNull()
            ?: throw NullPointerException("Invalid sts url ${ServerConfig.loginUrl}")

        val locale = Locale.getDefault()

        return httpUrl.newBuilder().apply {
            addPathSegments("connect/authorize")
            addQueryParameter("response_type", "code")
            addQueryParameter("client_id", "com.android.onlinemeeting.com")
            addQueryParameter("redirect_uri", "serverdata://ststoken")
            // Because lazy caches its first value, every URL built by one instance carries the
            // same state.
            addQueryParameter("state", state)
            addQueryParameter("scope", "auth-svc openid client-instance-registration offline_access")
            addQueryParameter("login_hint", loginHint)
            // For example, a default locale of English in the United States gives "en-US". A
            // locale with no country gives "en-".
            addQueryParameter("culture", "${locale.language}-${locale.country}")
        }.build().toString()
    }

    override suspend fun tryEndSession(token: Token?) {
        if (token == null) return
        // Revocation and end-session run independently. A failure in either is only printed and
        // does not stop the other, and nothing is thrown to the caller.
        token.refreshToken?.let { refreshToken ->
            try {
                stsApi.revokeToken(token = refreshToken, tokenTypeHint = "refresh_token")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        token.idToken?.let {
            try {
                stsApi.endSession(idTokenHint = it)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override suspend fun getFirebirdApiToken(username: String, password: String): Token {
        val accessToken = firebirdApi.getApiToken(
            grantType = "password",
            code = username,
            password = password,
        )
        return tokenMapper.toTokenInfo(
            tokenType = "scope.firebird",
            token = accessToken
        )
    }

    override suspend fun isAdStsUser(username: String): Result<Boolean> {
        return try {
            val loginInfoWithCode =
                firebirdApi.getLoginInfo(login = username)
            // A useAdSts value of null or false both yield false. Network or mapping errors are
            // returned as Result with error instead of being thrown.
            Result(
                data = (tokenMapper.toAdStsInfo(info = loginInfoWithCode).useAdSts) == true,
            )
        } catch (e: Exception) {
            Result(error = e)
        }
    }

    override fun getLastEmail(): String? {
        return meetingStorage.getString("LAST_EMAIL")
    }

    override fun getLastMeetingCode(): String? {
        return meetingStorage.getString("LAST_MEETING_CODE")
    }

    override fun reset() {
    }

    override fun clearSession() {
        // Only prefsStorage is cleared, so the last email and meeting code in meetingStorage
        // survive.
        prefsStorage.clearUserPrefs()
    }
}
