/*
 * Connects the app to the Android account manager. addAccount and confirmCredentials each return a
 * Bundle holding an Intent for AccountManagerLoginActivity. That intent also carries the caller's
 * AccountAuthenticatorResponse, so the activity can report the outcome itself. Removal is allowed
 * only for accounts whose type matches the app's type string, no features are ever reported, and
 * one token type gets a readable label. Editing properties, fetching tokens and updating
 * credentials log the call and then throw UnsupportedOperationException. The held context both
 * builds the intents and resolves the label string.
 */
package net.evvotec.anymeeting.ui.service.auth

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.accounts.NetworkErrorException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import utils.toLogString

import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.ui.features.accountmanager.AccountManagerLoginActivity
import net.evvotec.logger.LoggerFactory

/**
 * Account authenticator of the application.
 */
class AccountAuthenticatorImpl (
    private val context: Context
) : AbstractAccountAuthenticator(context) {

    private val logger = LoggerFactory.createLogger("AccountAuthenticatorImpl", "Auth")

    override fun addAccount(
        response: AccountAuthenticatorResponse?,
        accountType: String?,
        authTokenType: String?,
        requiredFeatures: Array<String>?,
        options: Bundle?
    ): Bundle? {
        logger.d("addAccount $accountType, $authTokenType, " +
            "$requiredFeatures, ${options?.toLogString()}")
        // Hand back an intent that opens the login screen.
        val reply = Bundle()
        // The action string is what tells this intent apart from the one confirmCredentials builds
        // for the same activity.
        val addIntent = Intent("ACTION_ADD_ACCOUNT", null, context,
            AccountManagerLoginActivity::class.java)
        // The login screen answers the account manager through this response.
        addIntent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
        // Returning KEY_INTENT instead of account data tells the account manager to launch this
        // screen, and the real result comes back later through the response.
        reply.putParcelable(AccountManager.KEY_INTENT, addIntent)
        return reply
    }

    override fun confirmCredentials(response: AccountAuthenticatorResponse?,
                                    account: Account?,
                                    options: Bundle?): Bundle? {
        logger.d("confirmCredentials $account, ${options?.toLogString()}")
        val reply = Bundle()
        // This has the same shape as addAccount and differs only in the action string, so one
        // activity serves both the add and the confirm flow.
        val confirmCredentialsIntent = Intent("ACTION_CONFIRM_CREDENTIALS", null, context,
            AccountManagerLoginActivity::class.java)
        confirmCredentialsIntent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
        reply.putParcelable(AccountManager.KEY_INTENT, confirmCredentialsIntent)
        return reply
    }

    /**
     * The call is logged and then rejected, as getAuthToken and updateCredentials also do, so
     * callers get an UnsupportedOperationException instead of a Bundle.
     */
    override fun editProperties(response: AccountAuthenticatorResponse?, accountType: String?): Bundle {
        logger.d("editProperties $accountType")
        throw UnsupportedOperationException()
    }

    @Throws(NetworkErrorException::class)
    override fun getAccountRemovalAllowed(response: AccountAuthenticatorResponse?,
                                          account: Account?): Bundle? {
        logger.d("getAccountRemovalAllowed $account")
        // Only accounts of this app's type may be removed
        val result = super.getAccountRemovalAllowed(response, account)
        // Example: the type "net.serverdata.onlinemeeting" gives true, while a null account or any
        // other type gives false.
        val allowed = account != null && TextUtils.equals(
            account.type, "net.serverdata.onlinemeeting")
        // This overwrites whatever answer the base class put in the bundle under the same key.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, allowed)
        return result
    }

    override fun getAuthToken(response: AccountAuthenticatorResponse?,
                              account: Account?,
                              authTokenType: String?,
                              options: Bundle?): Bundle {
        logger.d("getAuthToken $account, $authTokenType, ${options?.toLogString()}")
        throw UnsupportedOperationException()
    }

    override fun hasFeatures(response: AccountAuthenticatorResponse?,
                             account: Account?,
                             requiredFeatures: Array<String>?): Bundle? {
        logger.d("hasFeatures $account, $requiredFeatures")
        val result = Bundle()
        // No features are reported as present
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false)
        return result
    }

    override fun updateCredentials(response: AccountAuthenticatorResponse?,
                                   account: Account?,
                                   authTokenType: String?,
                                   options: Bundle?): Bundle {
        logger.d("updateCredentials $account, $authTokenType, ${options?.toLogString()}")
        throw UnsupportedOperationException()
    }

    /**
     * Only the hostpilot token type gets a label, which is the app name from resources; any other
     * type, including null, gets null.
     */
    override fun getAuthTokenLabel(authTokenType: String?): String? {
        return when (authTokenType) {
            "net.serverdata.onlinemeeting.hostpilot" -> context.getString(R.string.meetings_app_name)
            else -> null
        }
    }
}
