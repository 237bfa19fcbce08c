/*
 * Selects the profile's meetingUrl; null user info gives null.
 */
package net.evvotec.anymeeting.ui.features.settings

import app.auth.UserInfo

internal object ProfileValueMapper : (UserInfo?) -> String? {
    override     operator fun invoke(userInfo: UserInfo?): String? {
        return userInfo?.meetingUrl
    }
}
