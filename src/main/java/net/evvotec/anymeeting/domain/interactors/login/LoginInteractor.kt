/*
 * Runs the two login flows, legacy username/password and STS authorization code. Each flow turns
 * its credentials into an StsToken and passes it to finishLoginWithApiToken. That method fetches
 * STS info, stores the API and STS tokens, marks the widget as logged in and returns the account
 * data. Either flow catches any Exception and returns it inside a LoginOutcome instead of
 * throwing.
 */
package net.evvotec.anymeeting.domain.interactors.login

import kotlinx.coroutines.l0_2
import kotlinx.coroutines.withContext
import models.AccountInfo
import models.LoginOutcome
import models.StsToken
import net.evvotec.logger.Analytics
import net.evvotec.logger.LoggerFactory
import repositories.AccountRepository
import repositories.AuthRepository
import usecases.LoginUseCase
import widgets.WidgetRepository

class LoginInteractor(
	private val authRepository: AuthRepository,
	private val accountRepository: AccountRepository,
	private val widgetRepository: WidgetRepository
) : LoginUseCase {

	private val logger = LoggerFactory.createLogger("LoginInteractor", "Auth")

	// Stores the tokens for the account and returns the created account's data.
	private suspend fun finishLoginWithApiToken(stsToken: StsToken): AccountInfo {
		val userInfo = authRepository.fetchStsInfo(stsToken.accessToken())
		// Waits here so the token setters below only run after awaitReady returns.
		accountRepository.awaitReady()
		with(accountRepository) {
			setApiToken(userInfo.apiToken())
			setStsToken(stsToken)
			val account = getAccount()
			// This is set before the null check, so a missing account records false.
			Analytics.setIsLoggedIn(account != null)
			logger.d("Api token stored, account = $account")
			// A null account throws here. The calling flow catches it as an error outcome, and the
			// widget is never marked logged in.
			return (account ?: throw NullPointerException("Failed to create account")).run {
				widgetRepository.setLoggedIn(true)
				AccountInfo(name, type, stsToken.accessToken(), stsToken.refreshToken())
			}
		}
	}

	suspend fun getLoginUrl(loginHint: String): String =
		withContext(l0_2.a()) { authRepository.getLoginUrl(loginHint) }

	/**
	 * prepareRedirect is called only for its effect. Its result is discarded and the fixed URI is
	 * always returned.
	 */
	fun getStsRedirectUri(): String = authRepository.prepareRedirect().run { "serverdata://ststoken" }

	fun isLoggedIn(): Boolean = accountRepository.getAccount() != null

	suspend fun performLegacyLogin(username: String, password: String): LoginOutcome<AccountInfo> =
		withContext(l0_2.b()) {
			try {
				authRepository.legacyLogin(username, password).let {
					LoginOutcome(
						result = finishLoginWithApiToken(it)
					)
				}
			} catch (e: Exception) {
				LoginOutcome<AccountInfo>(
					error = e
				)
			}
		}

	suspend fun performStsLogin(code: String, state: String): LoginOutcome<AccountInfo> =
		withContext(l0_2.b()) {
			try {
				authRepository.stsLogin(code).let {
					LoginOutcome(
						result = finishLoginWithApiToken(it)
					)
				}
			} catch (e: Exception) {
				LoginOutcome<AccountInfo>(
					error = e
				)
			}
		}
}
