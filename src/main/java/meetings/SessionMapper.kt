package meetings

import config.server.ServerConfig
import calendar.model.FeaturesResponse
import session.SessionInfo
import user.UserInfo

class SessionMapper {
    
    /**
     * Returns null only when there is no user info; missing features just leave the calendar
     * disabled.
     */
    fun toSessionInfo(serverUserInfo: UserInfo?, featuresResponse: FeaturesResponse?): SessionInfo? {
        if (serverUserInfo == null) return null
        return SessionInfo(
            id = serverUserInfo.guid,
            name = serverUserInfo.name,
            email = serverUserInfo.email,
            numberFree = serverUserInfo.numberFree,
            numberToll = serverUserInfo.numberToll,
            presenterPin = serverUserInfo.presenterPin,
            url = serverUserInfo.shortcutUrl,
            photoUrl = serverUserInfo.imageUrl,
            meetingUrl = ServerConfig.domain + "/" + serverUserInfo.shortcutUrl,
            isSfuUser = serverUserInfo.sfuEnabled ?: false,
            isCalendarEnabled = featuresResponse?.findCalendarIntegration()?.enabled == true
        )
    }
}
