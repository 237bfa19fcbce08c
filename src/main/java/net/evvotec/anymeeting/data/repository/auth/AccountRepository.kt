/*
 * Keeps one app account in AccountManager and the OAuth token in TokenStorage, copying OAuthToken
 * and ApplicationToken field by field. Creating or deleting the account posts the result to a
 * LiveData, from which isLoggedIn derives whether an account exists. The first account of the
 * fixed type counts as the current one.
 */
package net.evvotec.anymeeting.data.repository.auth

import android.accounts.Account
import android.accounts.AccountManager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import c7.TokenStorage
import d5.PermissionUtils

import net.evvotec.anymeeting.common.data.model.auth.ApplicationToken
import net.evvotec.anymeeting.extensions.livedata.map2
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory

import o7.OAuthToken

import q7.AuthAccountRepository

class AccountRepository(
    private val accountManager: AccountManager,
    private val tokenStorage: TokenStorage,
    private val tokenConverter: PermissionUtils
) : AuthAccountRepository {

    private val logger: AppLogger = LoggerFactory.createLogger("AccountRepository", "Auth")
    /**
     * Starts with the account present at construction and is then updated only by createAccount
     * and deleteCurrentAccount.
     */
    private val accountLiveData = MutableLiveData(getCurrentAccount())
    private val loggedInLiveData = accountLiveData.map2 { it != null }

    override fun getToken(): OAuthToken? {
        val token = tokenStorage.getToken() ?: return null
        with(tokenConverter) {
            return OAuthToken(
                tokenType = token.tokenType,
                accessToken = token.accessToken,
                refreshToken = token.refreshToken,
                idToken = token.idToken,
                expireDate = token.expireDate
            )
        }
    }

    override fun saveToken(token: OAuthToken): Account? {
        tokenStorage.saveToken(
            ApplicationToken(
                tokenType = token.tokenType,
                accessToken = token.accessToken,
                refreshToken = token.refreshToken,
                idToken = token.idToken,
                expireDate = token.expireDate
            )
        )
        // Saving a token neither creates nor changes an account; this returns whichever account
        // already exists.
        return getCurrentAccount()
    }

    override fun createAccount(userName: String): Account? {
        logger.d("createAccount $userName")
        val account = Account(userName, "net.serverdata.onlinemeeting")
        // Returns and posts the account only when addAccountExplicitly succeeds; a duplicate or
        // rejected account gives null.
        return accountManager
            .takeIf { it.addAccountExplicitly(account, null, null) }
            ?.let { account }
            ?.also { accountLiveData.postValue(it) }
    }

    override fun deleteCurrentAccount(): Boolean {
        logger.d("deleteCurrentAccount")
        // The token is cleared before removal, so it is gone even if removing the account fails.
        tokenStorage.clearToken()
        return try {
            getCurrentAccount()
                .let {
                    // Having no account counts as a successful delete; null is posted only on
                    // success.
                    if (it == null) true
                    else accountManager.removeAccountExplicitly(it)
                }.also {
                    if (it) accountLiveData.postValue(null)
                }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override fun getCurrentAccount(): Account? {
        logger.d("getCurrentAccount net.serverdata.onlinemeeting")
        return try {
            // A SecurityException is treated as no account, which reads as logged out.
            accountManager.getAccountsByType("net.serverdata.onlinemeeting").firstOrNull()
        } catch (e: SecurityException) {
            e.printStackTrace()
            null
        }
    }

    override fun isLoggedIn(): LiveData<Boolean> {
        return loggedInLiveData
    }
}
