/*
 * Builds a CalendarAuthInfo from three pieces of user data: user info, features and identity.
 * getStoredUserInfo reads all three only from preferences storage, so it returns whatever the last
 * getUserInfo call cached. getUserInfo fetches user info first, then features, then identity
 * (unless skipped), and caches each fetched response under its key before they are mapped
 * together.
 */
package net.evvotec.anymeeting.calendar.data.repository

import userfeatures.UserFeaturesData
import userinfo.UserInfoData
import mappers.LoginDataMapper
import net.evvotec.anymeeting.calendar.data.datasource.rest.CalendarAuthenticatedApi
import net.evvotec.anymeeting.calendar.data.datasource.rest.FirebirdAuthenticatedApi
import net.evvotec.anymeeting.common.data.cache.PrefsStorage
import net.evvotec.anymeeting.common.data.model.auth.UserIdentityData
import authinfo.CalendarAuthInfo

class AuthRepository(
    private val firebirdAuthenticatedApi: FirebirdAuthenticatedApi,
    private val calendarAuthenticatedApi: CalendarAuthenticatedApi,
    private val loginDataMapper: LoginDataMapper,
    private val prefsStorage: PrefsStorage
) : repositories.AuthRepository {

    override fun getStoredUserInfo(): CalendarAuthInfo? {
        return loginDataMapper.map(
            prefsStorage.getJsonData("USER_INFO", UserInfoData::class.java),
            prefsStorage.getJsonData("USER_FEATURES", UserFeaturesData::class.java),
            prefsStorage.getJsonData("USER_IDENTITY", UserIdentityData::class.java)
        )
    }

    override suspend fun getUserInfo(skipIdentity: Boolean): CalendarAuthInfo {
        // This call is not guarded, so a failure here makes getUserInfo throw before features or
        // identity are touched.
        val userInfo = firebirdAuthenticatedApi.getUserInfo().also {
            prefsStorage.storeJsonData(it, "USER_INFO")
        }

        // Features are optional: any exception yields null and leaves the previously stored
        // USER_FEATURES entry as it was.
        val features = try {
            calendarAuthenticatedApi.getFeatures().also {
                prefsStorage.storeJsonData(it, "USER_FEATURES")
            }
        } catch (e: Exception) {
            null
        }

        var userIdentity: UserIdentityData? = null

        if (!skipIdentity) {
            try {
                // A cached identity wins over the network, so once stored it is not fetched again
                // here.
                userIdentity = prefsStorage.getJsonData("USER_IDENTITY", UserIdentityData::class.java) ?:
                        firebirdAuthenticatedApi.getUserIdentity().also {
                            prefsStorage.storeJsonData(it, "USER_IDENTITY")
                        }
            } catch (e: Exception) {
                // identity is optional, continue without it
            }
        }

        // The !! turns a null mapper result into a NullPointerException.
        return loginDataMapper.map(userInfo, features, userIdentity)!!
    }

    override fun isCalendarProviderSet(): Boolean {
        // Only the key's presence is checked; any stored value counts as set.
        return prefsStorage.getString("PREF_CALENDAR_PROVIDER") != null
    }
}
