/*
 * Runs as the account manager's login screen. It starts canceled, tells the authenticator response
 * that the request is continuing, and asks the view model whether an account already exists. An
 * error event from that check, or a login result through setLoginResult, answers the response once
 * and finishes the activity. onDestroy handles the remaining case of leaving without either.
 */
package net.evvotec.anymeeting.ui.features.accountmanager

import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import androidx.activity.viewModels
import auth.ResultListener
import app.livedata3.Event
import net.serverdata.newmeeting.R
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory
import app.flow.showToast
import utils.ResultUtils

class AccountManagerLoginActivity : Hilt_AccountManagerLoginActivity(R.layout.activity_account_manager),
    ResultListener {

    private val logger: AppLogger = LoggerFactory.createLogger("AccountManagerLoginActivity", "Auth")

    private val viewModel by viewModels<AccountManagerLoginViewModel>()
    /**
     * Read lazily from the launching intent; it is null when no authenticator response was passed,
     * and every use goes through ?. so nothing is answered then.
     */
    private val authenticatorResponse: AccountAuthenticatorResponse? by lazy {
        intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE)
    }

    // Set once the authenticator response has had its result or error, so it is answered once.
    private var responseAnswered = false

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.d("onCreate")
        ResultUtils.prepareActivity(this)
        // Set first, so leaving without a later setResult reports RESULT_CANCELED to the caller.
        setResult(Activity.RESULT_CANCELED)
        authenticatorResponse?.onRequestContinued()

        viewModel.accountExistsError.observe(this, ::handleError)

        viewModel.checkAccountExists()
    }

    fun handleError(event: Event<Int>) {
        // The message id is used both as the toast text and as the error message sent to the
        // response with ERROR_CODE_CANCELED.
        event.contentIfNotHandled?.let { messageId ->
            showToast(this, messageId)
            authenticatorResponse?.onError(
                AccountManager.ERROR_CODE_CANCELED,
                getString(messageId)
            )
            responseAnswered = true
            finish()
        }
    }

    /**
     * Reached through ResultListener; the bundle is handed unchanged to the authenticator response
     * before finishing.
     */
    override fun setLoginResult(result: Bundle) {
        logger.d("setLoginResult $result")
        authenticatorResponse?.onResult(result)
        responseAnswered = true
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving without a login result or error (by back) answers the account manager with a
        // cancel, so its caller does not wait for ever.
        if (isFinishing && !responseAnswered) {
            authenticatorResponse?.onError(AccountManager.ERROR_CODE_CANCELED, "canceled")
        }
    }
}
