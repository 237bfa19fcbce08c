/*
 * The two properties are read without suspending, while the checks and logins suspend; isAdStsUser
 * and both logins report their outcome wrapped in a Result.
 */
package domain.login

import app.auth.LoginResult
import app.auth.Result

/**
 * Sign-in steps of the login screen: the e-mail check, the password login and the web (STS) login.
 */
interface LoginInteractor {
    val isLoggedIn: Boolean

    val stsRedirectUrl: String

    suspend fun isAdStsUser(email: String): Result<Boolean>

    suspend fun getLoginUrl(email: String): String

    suspend fun performLegacyLogin(login: String, password: String): Result<LoginResult>

    suspend fun performStsLogin(code: String, state: String): Result<LoginResult>
}
