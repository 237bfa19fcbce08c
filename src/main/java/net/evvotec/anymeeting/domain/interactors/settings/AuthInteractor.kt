/*
 * Logs the user out by clearing local account and authorization data, resetting analytics and
 * search state, ending the server session in the background and enabling widgets. Login state is
 * reported from the account repository.
 */
package net.evvotec.anymeeting.domain.interactors.settings

import androidx.lifecycle.LiveData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import m7.AuthInteractorContract

import net.evvotec.logger.Analytics

import q6.WidgetRepository

import q7.AccountRepository
import q7.AuthRepository

import qd.SearchRefresh

class AuthInteractor(
    private val accountRepository: AccountRepository,
    private val authRepository: AuthRepository,
    private val widgetRepository: WidgetRepository
) : AuthInteractorContract {
    override suspend fun performLogout() {
        // Read before clearAccount, so the background logout still has the session after local
        // data is wiped.
        val sessionInfo = accountRepository.fetchSessionInfo()
        accountRepository.clearAccount()
        authRepository.clearAuthorization()
        Analytics.setIsLoggedIn(false)
        Analytics.startAnonymousSession()
        SearchRefresh.isNeedRefreshSearch = false
        // This scope belongs to no caller, so performLogout returns without waiting for the server
        // call, and the call is not cancelled along with the caller.
        CoroutineScope(Dispatchers.IO).launch {
            // Only STS sessions are logged out on the server side.
            if (sessionInfo?.scope == "scope.sts") {
                authRepository.logoutSession(sessionInfo)
            }
        }
        widgetRepository.setEnabled(true)
    }

    override fun isLoggedIn(): Boolean = accountRepository.getSessionInfo() != null

    override fun getLoggedInLiveData(): LiveData<Boolean> = accountRepository.isLoggedIn()
}
