/*
 * Logs a user in by exchanging a password or an authorization code for tokens, creating the local
 * account and returning its details. Both login paths run on the IO dispatcher, get an API token
 * and hand off to finishLoginWithApiToken, which stores the tokens and checks that the account
 * exists. Any exception along the way is returned as an error Result rather than thrown.
 */
package domain.login

import accounts.AccountProvider
import accounts.AuthService
import app.auth.LoginResult
import app.auth.Result
import app.auth.Token
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.evvotec.anymeeting.BuildConfig
import net.evvotec.logger.Analytics
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory
import java.util.Objects

class LoginInteractorImpl(
    private val authRepository: AuthService,
    private val accountRepository: AccountProvider
) : LoginInteractor {

    private val logger: AppLogger = LoggerFactory.createLogger("LoginInteractor", "Auth")

    override val isLoggedIn: Boolean
        get() = accountRepository.currentAccount != null

    override val stsRedirectUrl: String
        get() {
            // Each read of this property resets the auth service, so it has a side effect beyond
            // returning the fixed redirect URL.
            authRepository.reset()

            return "serverdata://ststoken"
        }

    override suspend fun isAdStsUser(email: String): Result<Boolean> {
        // When the build flag turns legacy login off, every email is reported as an STS user
        // without contacting the service.
        if (!BuildConfig.IS_LEGACY_LOGIN_SUPPORTED) return Result(true)

        return withContext(Dispatchers.IO) {
            authRepository.isAdStsUser(email)
        }
    }

    override suspend fun getLoginUrl(email: String): String {
        return withContext(Dispatchers.Default) {
            authRepository.buildAuthorizeUrl(email)
        }
    }

    /**
     * The account is created before any token is saved, and an STS token, when present, is saved
     * ahead of the API token.
     */
    private suspend fun finishLoginWithApiToken(stsToken: Token?, apiToken: Token): LoginResult {
        val userInfo = authRepository.getUserInfo(apiToken.accessToken)
        accountRepository.createAccount(userInfo.name)
        stsToken?.let {
            accountRepository.saveToken(stsToken)
        }
        accountRepository.saveToken(apiToken)

        val account = accountRepository.currentAccount

        Analytics.setIsLoggedIn(account != null)

        // token values are masked so they never reach the log
        logger.d("Sts rt = ${stsToken?.let { "<hidden>" }}, api = <hidden>, userInfo = $userInfo, account = $account")
        // Throws NullPointerException with this message when no account exists; the analytics flag
        // and the log line above have already run by then.
        Objects.requireNonNull(account, "Failed to create account")

        // The STS token's values win when present. Legacy login passes null, so its result carries
        // the API token's access token and type.
        return LoginResult(
            account!!.name,
            account.type,
            stsToken?.accessToken ?: apiToken.accessToken,
            stsToken?.tokenType ?: apiToken.tokenType
        )
    }

    override suspend fun performLegacyLogin(
        login: String,
        password: String
    ): Result<LoginResult> {
        return withContext(Dispatchers.IO) {
            try {
                val apiToken = authRepository.getFirebirdApiToken(login, password)
                val finishLoginResult = finishLoginWithApiToken(null, apiToken)

                Result(finishLoginResult)
            } catch (e: Exception) {
                Result(error = e)
            }
        }
    }

    override suspend fun performStsLogin(
        code: String,
        state: String
    ): Result<LoginResult> {
        return withContext(Dispatchers.IO) {
            try {
                val stsToken = authRepository.getSTSToken(code)
                val apiToken = authRepository.getFirebirdApiToken(stsToken.accessToken)
                val finishLoginResult = finishLoginWithApiToken(stsToken, apiToken)

                Result(finishLoginResult)
            } catch (e: Exception) {
                Result(error = e)
            }
        }
    }
}
