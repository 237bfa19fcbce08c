package net.evvotec.anymeeting.ui.features.login

import app.auth.Result
import app.login.LoginInterceptorWebClient
import net.evvotec.logger.Analytics

/**
 * Handles the result of the sts login web view: exchanges the auth code for a login result,
 * or returns to the email step and reports the error.
 * @param authResult AuthCodeData
 */
suspend fun LoginViewModel.loginWithWebViewResult(authResult: Result<LoginInterceptorWebClient.AuthCodeData>) {
    // A missing auth code goes back to the email step and reports the error, without calling the
    // repository.
    if (authResult.value == null) {
        currentStep.postValue(LoginViewModel.LoginStep.EMAIL)
        reportError(authResult.error)
        return
    }
    val result = repository.login(
        authResult.value.code,
        authResult.value.state
    )
    // A failed exchange also goes back to the email step, so the user can start over.
    when {
        result.error != null -> {
            currentStep.postValue(LoginViewModel.LoginStep.EMAIL)
            reportError(result.error)
        }

        else -> {
            // The "sts" method is logged only on success, before the result is posted.
            Analytics.logEvent("login") {
                putString("method", "sts")
            }
            loginResult.postValue(result.value)
        }
    }
}
