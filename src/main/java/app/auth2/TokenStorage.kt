/*
 * Every per-token call names a token type, which may be null; saveToken instead takes a whole
 * ApplicationToken, which may itself be null.
 */
package app.auth2

import net.evvotec.anymeeting.common.data.model.auth.ApplicationToken

/**
 * Keeps the application tokens, one per token type ("scope.sts", "scope.firebird").
 */
interface TokenStorage {
    fun getToken(tokenType: String?): ApplicationToken?

    fun saveToken(token: ApplicationToken?)

    fun clearToken(tokenType: String?)

    fun clear()

    fun invalidateToken(tokenType: String?)
}
