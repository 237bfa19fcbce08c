/*
 * Keeps application tokens as auth tokens on the first account of one fixed type, with an
 * in-memory cache in front keyed by the prefixed token type. getToken reads the cache first and
 * otherwise peeks the stored string and maps it. saveToken writes the cache and then the account,
 * clearToken removes the token from both, and clear empties only the cache. invalidateToken reads
 * a token, marks it invalid and saves it back through the same path.
 */
package app.auth2

import android.accounts.Account
import android.accounts.AccountManager
import auth.token.AuthTokenMapper
import java.util.concurrent.ConcurrentHashMap
import net.evvotec.anymeeting.common.data.model.auth.ApplicationToken

class AccountTokenStore(
  private val accountManager: AccountManager,
  private val appConfig: AuthTokenMapper
) : TokenStorage {

  private val tokenCache = ConcurrentHashMap<String, ApplicationToken>()

  /**
   * Null when no account of this type exists or the lookup throws, and callers then return early
   * or skip the account write.
   */
  private fun findAccount(): Account? {
    return try {
      accountManager.getAccountsByType("net.serverdata.onlinemeeting").firstOrNull()
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }
  }

  /**
   * A null type gives a null key, so the get, save or clear call that passed it does nothing.
   */
  private fun accountKey(tokenType: String?): String? =
    tokenType?.let { KEY_PREFIX + it }

  override fun getToken(tokenType: String?): ApplicationToken? {
    val account = findAccount() ?: return null
    val accountKey = accountKey(tokenType) ?: return null

    // A cached entry wins, so the account is read only on a cache miss.
    return tokenCache.getOrPut(accountKey) {
      val json = try {
        accountManager.peekAuthToken(account, accountKey)
      } catch (e: Exception) {
        null
      }
      // This return leaves getToken itself, so getOrPut never stores a null value.
      appConfig.map(json) ?: return null
    }
  }

  override fun saveToken(token: ApplicationToken?) {
    val account = findAccount() ?: return
    val accountKey = accountKey(token?.tokenType) ?: return
    token?.let {
      // The cache is written before the account, so a failing setAuthToken still leaves the new
      // token visible to getToken.
      tokenCache[accountKey] = token
      accountManager.setAuthToken(account, accountKey, appConfig.map(it))
    }
  }

  override fun clearToken(tokenType: String?) {
    val accountKey = accountKey(tokenType) ?: return
    tokenCache.remove(accountKey)
    findAccount()?.also { account ->
      accountManager.setAuthToken(account, accountKey, null)
    }
  }

  override fun clear() {
    // Tokens held on the account are kept and are peeked again on the next cache miss.
    tokenCache.clear()
  }

  override fun invalidateToken(tokenType: String?) {
    val token = getToken(tokenType)
    token?.apply {
      this.invalid = true
      saveToken(this)
    }
  }

  companion object {
    private const val KEY_PREFIX = "net.serverdata.onlinemeeting.hostpilot."
  }
}
