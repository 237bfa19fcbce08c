/*
 * Returns the given UserInfo's imageURL, or null when no UserInfo is given.
 */
package net.evvotec.anymeeting.ui.features.settings

import app.auth.UserInfo

internal object PrimaryValueSelector : (UserInfo?) -> String? {
    override fun invoke(userInfo: UserInfo?) = userInfo?.imageURL
}
