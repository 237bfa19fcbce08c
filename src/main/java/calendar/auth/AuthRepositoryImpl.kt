/*
 * Fetches the user's profile and feature set, caches both as JSON in preferences, and maps them
 * into login data. getUserInfo writes the two cache keys that getCachedUserInfo reads later, so a
 * cached read reflects only the most recent successful fetch of each part.
 */
package calendar.auth

import app.calendar2.AuthRepository
import user.info.UserInfo as LoginData
import meetings.SessionMapper
import calendar.model.FeaturesResponse
import net.evvotec.anymeeting.calendar.data.datasource.rest.CalendarApi
import net.evvotec.anymeeting.calendar.data.datasource.rest.FirebirdApi
import net.evvotec.anymeeting.calendar.data.datasource.rest.FirebirdAuthenticatedApi
import net.evvotec.anymeeting.common.data.cache.PrefsStorage
import app.model.session.UserInfo

class AuthRepositoryImpl(
    private val firebirdApi: FirebirdApi,
    private val firebirdAuthenticatedApi: FirebirdAuthenticatedApi,
    private val calendarApi: CalendarApi,
    private val loginDataMapper: SessionMapper,
    private val prefsStorage: PrefsStorage
) : AuthRepository {

    /**
     * Reads both cached entries and lets the mapper build the result; the return is nullable, so
     * the caller must handle a null.
     */
    override fun getCachedUserInfo(): LoginData? {
        return loginDataMapper.toSessionInfo(
            serverUserInfo = prefsStorage.getJsonData("USER_INFO", UserInfo::class.java),
            featuresResponse = prefsStorage.getJsonData("USER_FEATURES", FeaturesResponse::class.java)
        )
    }

    override suspend fun getUserInfo(token: String?): LoginData {
        // A null token uses the already-authenticated client; otherwise the token is sent
        // explicitly as a Bearer authorization header.
        val userInfo = if (token == null) {
            firebirdAuthenticatedApi.getUserInfo()
        } else {
            firebirdApi.getUserInfo("Bearer $token")
        }
        // User info is cached before features are requested, so it stays cached even when the
        // features call fails.
        prefsStorage.storeJsonData(userInfo, "USER_INFO")
        // Features are optional; a failed request leaves them out.
        val userFeatures = try {
            calendarApi.getFeatures().also { featuresResponse ->
                prefsStorage.storeJsonData(featuresResponse, "USER_FEATURES")
            }
        } catch (e: Exception) {
            null
        }
        // The mapper's result is asserted non-null, so a null from it throws here instead of being
        // returned.
        return loginDataMapper.toSessionInfo(userInfo, userFeatures)!!
    }
}
