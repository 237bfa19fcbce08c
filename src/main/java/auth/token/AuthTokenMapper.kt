package auth.token

import api.model.FeaturesResponse
import app.auth.Token
import app.auth.UserInfo
import app.model.session.AccessToken
import config.server.ServerConfig
import net.evvotec.anymeeting.common.data.model.auth.ApplicationToken

internal class AuthTokenMapper {

    // Lifetimes above ten minutes are shortened by five minutes, then turned into an absolute time in milliseconds.
    private fun calculateExpiry(expiresIn: Long?): Long? {
        return expiresIn
            ?.let { if (it > 10 * 60) it - 5 * 60 else it }
            ?.let { it * 1000L + System.currentTimeMillis() }
    }

    fun toApplicationToken(tokenType: String, token: AccessToken): ApplicationToken {
        // A null expiry becomes 0 rather than a current time.
        return ApplicationToken(
            tokenType = tokenType,
            accessToken = token.accessToken,
            refreshToken = token.refreshToken,
            idToken = token.idToken,
            expiresIn = calculateExpiry(token.expiresIn) ?: 0,
        )
    }

    /**
     * Uses the same expiry rule as toApplicationToken, so the two results stay in step.
     */
    fun toTokenInfo(tokenType: String, token: AccessToken): Token {
        return Token(
            tokenType = tokenType,
            accessToken = token.accessToken,
            refreshToken = token.refreshToken,
            idToken = token.idToken,
            expiresIn = calculateExpiry(token.expiresIn) ?: 0,
        )
    }

    fun buildUserProfile(
        userInfo: app.model.session.UserInfo?,
        features: FeaturesResponse?,
    ): UserInfo? {
        // Without a profile, no user is built, even when features are present.
        val profile = userInfo ?: return null
        return UserInfo(
            id = profile.guid,
            name = profile.name,
            email = profile.email,
            dialInNumbers = profile.numberFree,
            tollNumber = profile.numberToll,
            presenterPin = profile.presenterPin,
            shortcut = profile.shortcutUrl,
            avatarUrl = profile.imageUrl,
            meetingUrl = ServerConfig.domain + "/" + profile.shortcutUrl,
            sfuEnabled = profile.sfuEnabled ?: false,
            calendarIntegrationEnabled = features?.findCalendarIntegration()?.enabled ?: false,
            analyticsUserKey = profile.analyticsUserKey,
        )
    }
}
