/*
 * Wraps the account and auth services to manage login state. hasActiveAccount checks for a current
 * account, and observeLoggedIn passes the account provider's LiveData through unchanged.
 * performLogout clears the local account, the session and the analytics flags, then ends the
 * server session in the background.
 */
package domain.interactors

import accounts.AccountProvider
import accounts.AuthService
import androidx.lifecycle.LiveData
import app.analytics.AnalyticsUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.evvotec.logger.Analytics

class AuthInteractor(
    private val accountRepository: AccountProvider,
    private val authRepository: AuthService
) : MeetingSettings {
    override fun hasActiveAccount(): Boolean = accountRepository.getCurrentAccount() != null

    override suspend fun performLogout() {
        // The token is read before the account is deleted so the background end-session call below
        // still receives it.
        val token = accountRepository.getToken()
        accountRepository.deleteCurrentAccount()
        authRepository.clearSession()
        Analytics.setIsLoggedIn(false)
        AnalyticsUtils.setIntermediaUser(false)

        // The server-side logout runs detached so the caller does not wait for it.
        CoroutineScope(Dispatchers.IO).launch { authRepository.tryEndSession(token) }
    }

    override fun observeLoggedIn(): LiveData<Boolean> {
        return accountRepository.isLoggedIn()
    }
}
