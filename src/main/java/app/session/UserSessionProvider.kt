/*
 * Implements UserSession by delegation: email, name and login state come from IUserInfoProvider,
 * while the host flag, meeting id, participant ids, display name and profile updates go through
 * SessionPreferences.
 */
package app.session

import net.evvotec.anymeeting.meeting.api.IUserInfoProvider
import preferences.SessionPreferences

class UserSessionProvider(
    private val userInfoProvider: IUserInfoProvider,
    private val delegate: SessionPreferences
) : UserSession {

    override fun getUserEmail(): String? = userInfoProvider.getUserEmail()
    override fun getUserName(): String? = userInfoProvider.getUserName()
    override fun isLoggedIn(): Boolean = userInfoProvider.isLoggedIn()

    override fun getIsHost(): Boolean = delegate.getIsHost()

    override fun getMeetingId(): String? = delegate.getMeetingId()

    override fun getParticipantIds(): List<String>? = delegate.getParticipantIds()

    override fun getDisplayName(): String? = delegate.getDisplayName()

    /**
     * All three values are forwarded to SessionPreferences as given, nulls included.
     */
    override fun updateProfile(displayName: String?, email: String?, participantId: String?) {
        delegate.updateProfile(displayName, email, participantId)
    }
}
