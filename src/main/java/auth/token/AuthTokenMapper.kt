/*
 * Maps tokens and profiles between the server session models, the in-app Token and UserInfo, and
 * the stored ApplicationToken. Tokens built from an AccessToken get an absolute expiry from
 * calculateExpiry. Token and ApplicationToken convert into each other by plain field copies, so a
 * stored expiry is never recalculated. Stored tokens go to and from JSON through one Gson
 * instance, the only state the class holds, so its methods can be called in any order.
 */
package auth.token

import app.api.ResultWithCode
import calendar.model.FeaturesResponse
import app.auth.Token
import app.auth.UserInfo
import app.model.session.AccessToken
import app.model.session.AdStsInfo
import com.google.gson.Gson
import config.server.ServerConfig
import net.evvotec.anymeeting.common.data.model.auth.ApplicationToken

class AuthTokenMapper {

    private val gson = Gson()

    // Lifetimes above ten minutes are shortened by five minutes, then turned into an absolute time in milliseconds.
    private fun calculateExpiry(expiresIn: Long?): Long? {
        // For example, 3600 seconds becomes 3300, then 3,300,000 ms plus now; 600 stays 600 since
        // only values above 600 are cut; null stays null.
        return expiresIn
            ?.let { if (it > 10 * 60) it - 5 * 60 else it }
            ?.let { it * 1000L + System.currentTimeMillis() }
    }

    /**
     * A missing lifetime leaves expireDate at 0; toTokenInfo below does the same for Token.
     */
    fun toApplicationToken(tokenType: String, token: AccessToken): ApplicationToken {
        return ApplicationToken(
            tokenType = tokenType,
            accessToken = token.accessToken,
            refreshToken = token.refreshToken,
            idToken = token.idToken,
            expireDate = calculateExpiry(token.expiresIn) ?: 0,
        )
    }

    fun toTokenInfo(tokenType: String, token: AccessToken): Token {
        return Token(
            tokenType = tokenType,
            accessToken = token.accessToken,
            refreshToken = token.refreshToken,
            idToken = token.idToken,
            expireDate = calculateExpiry(token.expiresIn) ?: 0,
        )
    }

    fun buildUserProfile(
        user: app.model.session.UserInfo?,
        features: FeaturesResponse?,
    ): UserInfo? {
        // A null user gives null without reading features.
        val profile = user ?: return null
        // A null sfuEnabled counts as false. Calendar integration also counts as false when
        // features are missing, hold no CalendarIntegration entry, or that entry's enabled flag is
        // null.
        return UserInfo(
            guid = profile.guid,
            name = profile.name,
            email = profile.email,
            numberFree = profile.numberFree,
            numberToll = profile.numberToll,
            presenterPIN = profile.presenterPIN,
            shortcutURL = profile.shortcutURL,
            imageURL = profile.imageURL,
            meetingUrl = ServerConfig.domain + "/" + profile.shortcutURL,
            isSfuUser = profile.sfuEnabled ?: false,
            hasCalendarIntegration = features?.findCalendarIntegration()?.enabled ?: false,
            analyticsUserKey = profile.analyticsUserKey,
        )
    }

    /**
     * The login-info answer's flag; an answer without data counts as no AD/STS user.
     */
    fun toAdStsInfo(info: ResultWithCode<AdStsInfo>): AdStsInfo = info.data ?: AdStsInfo(null)

    fun toStorageToken(token: Token): ApplicationToken = ApplicationToken(
        tokenType = token.tokenType,
        accessToken = token.accessToken,
        refreshToken = token.refreshToken,
        idToken = token.idToken,
        expireDate = token.expireDate,
    )

    fun fromStorageToken(token: ApplicationToken): Token = Token(
        tokenType = token.tokenType,
        accessToken = token.accessToken,
        refreshToken = token.refreshToken,
        idToken = token.idToken,
        expireDate = token.expireDate,
    )

    /**
     * The JSON form a token is kept in as the account's auth token; a missing or unreadable value
     * gives null.
     */
    fun map(json: String?): ApplicationToken? =
        if (json.isNullOrBlank()) null
        else try {
            // Any exception from parsing is caught and gives null, as a blank value does.
            gson.fromJson(json, ApplicationToken::class.java)
        } catch (e: Exception) {
            null
        }

    fun map(token: ApplicationToken): String = gson.toJson(token)
}
