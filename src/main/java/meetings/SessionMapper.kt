/*
 * Builds the app's session info from the server user record, returning null when there is no
 * record, and adds a flag taken from the features response.
 */
package meetings

import config.server.ServerConfig
import calendar.model.FeaturesResponse
import app.model.session.UserInfo
import user.info.UserInfo as SessionInfo

class SessionMapper {
    
    fun toSessionInfo(serverUserInfo: UserInfo?, featuresResponse: FeaturesResponse?): SessionInfo? {
        if (serverUserInfo == null) return null
        // The meeting URL joins the server domain and the shortcut with a slash. A missing sfu
        // flag reads as false, and so does a null features response or an absent calendar
        // integration.
        return SessionInfo(
            guid = serverUserInfo.guid,
            name = serverUserInfo.name,
            email = serverUserInfo.email,
            numberFree = serverUserInfo.numberFree,
            numberToll = serverUserInfo.numberToll,
            presenterPIN = serverUserInfo.presenterPIN,
            shortcutURL = serverUserInfo.shortcutURL,
            imageURL = serverUserInfo.imageURL,
            meetingUrl = ServerConfig.domain + "/" + serverUserInfo.shortcutURL,
            isSfuUser = serverUserInfo.sfuEnabled ?: false,
            hasCalendarIntegration = featuresResponse?.findCalendarIntegration()?.enabled == true
        )
    }
}
