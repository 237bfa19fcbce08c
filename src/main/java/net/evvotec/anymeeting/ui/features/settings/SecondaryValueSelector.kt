/*
 * Returns the given UserInfo's name, or null when no UserInfo is given.
 */
package net.evvotec.anymeeting.ui.features.settings

import app.auth.UserInfo

internal object SecondaryValueSelector : (UserInfo?) -> String? {
    override fun invoke(userInfo: UserInfo?) = userInfo?.name
}
