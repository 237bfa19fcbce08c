/*
 * Keeps the Android AccountManager account of one fixed type and the stored auth token together,
 * and publishes whether that account exists as LiveData. accountLiveData starts with the account
 * found at construction time. createAccount and deleteCurrentAccount update it with postValue, and
 * loggedIn maps each value to true when an account is present. Tokens are converted by tokenMapper
 * on their way into and out of tokenStorage.
 */
package auth.repository

import android.accounts.Account
import android.accounts.AccountManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.auth.Token
import app.auth2.TokenStorage
import app.livedata3.mapTo
import accounts.AccountProvider
import auth.token.AuthTokenMapper
import net.evvotec.logger.LoggerFactory

class AccountRepositoryImpl(
    private val accountManager: AccountManager,
    private val tokenStorage: TokenStorage,
    private val tokenMapper: AuthTokenMapper,
) : AccountProvider {
    private object HasAccountPredicate : Function1<Account?, Boolean> {
        override fun invoke(p1: Account?): Boolean = p1 != null
    }

    private val logger = LoggerFactory.createLogger("AccountRepository", "Auth")
    /**
     * getCurrentAccount is called once here, during construction, so observers see an account that
     * already exists before any create or delete call is made.
     */
    private val accountLiveData = MutableLiveData(getCurrentAccount())
    private val loggedIn: LiveData<Boolean> =
        accountLiveData.mapTo(HasAccountPredicate)

    override fun createAccount(userName: String): Account? {
        logger.d("createAccount $userName")
        val account = Account(userName, "net.serverdata.onlinemeeting")
        // addAccountExplicitly can return false, for example when the account already exists. In
        // that case the LiveData is left unchanged and null is returned.
        if (accountManager.addAccountExplicitly(account, null, null)) {
            // postValue delivers the value to the main thread later, so isLoggedIn can still
            // report the old value just after this method returns.
            accountLiveData.postValue(account)
            return account
        }
        return null
    }

    override fun deleteCurrentAccount(): Boolean {
        logger.d("deleteCurrentAccount")
        // The token is cleared before the account is removed, so it is gone even if the removal
        // later fails or throws.
        tokenStorage.clear()
        return try {
            val account = getCurrentAccount()
            // When no account exists the deletion counts as successful, so null is still posted
            // and loggedIn turns false.
            val deleted = if (account != null) {
                accountManager.removeAccountExplicitly(account)
            } else {
                true
            }
            if (deleted) {
                accountLiveData.postValue(null)
            }
            deleted
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override fun getCurrentAccount(): Account? {
        logger.d("getCurrentAccount net.serverdata.onlinemeeting")
        return try {
            val accounts = accountManager.getAccountsByType("net.serverdata.onlinemeeting")
            // If several accounts of this type exist, only the first one returned is treated as
            // current.
            accounts.firstOrNull()
        } catch (e: SecurityException) {
            e.printStackTrace()
            return null
        }
    }

    override fun saveToken(token: Token): Account? {
        // The token is saved even when no account exists, and in that case the method returns
        // null.
        tokenStorage.saveToken(tokenMapper.toStorageToken(token))
        return getCurrentAccount()
    }

    override fun getToken(): Token? {
        // Only the token stored under "scope.sts" is read back here.
        val token = tokenStorage.getToken("scope.sts")
        return if (token != null) tokenMapper.fromStorageToken(token) else null
    }

    override fun isLoggedIn(): LiveData<Boolean> = loggedIn
}
