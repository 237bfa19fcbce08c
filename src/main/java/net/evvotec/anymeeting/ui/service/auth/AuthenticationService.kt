/*
 * Bound service through which the system reaches the app's account authenticator. Hilt injects
 * mAuthenticator, and onBind hands out that authenticator's binder. onCreate and onDestroy do
 * nothing but log the service lifecycle.
 */
package net.evvotec.anymeeting.ui.service.auth

import android.accounts.AbstractAccountAuthenticator
import android.content.Intent
import android.os.IBinder

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import net.evvotec.logger.LoggerFactory

@AndroidEntryPoint
class AuthenticationService : Hilt_AuthenticationService() {

    // The impl of the Authenticator
    @Inject
    lateinit var mAuthenticator: AbstractAccountAuthenticator
    private val logger = LoggerFactory.createLogger("AuthenticationService", "Auth")

    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        logger.d("[returning the AccountAuthenticator binder for intent:$intent]")
        // The base onBind result is discarded. mAuthenticator must already be injected here, which
        // Hilt does during super.onCreate.
        return mAuthenticator.iBinder
    }

    override fun onCreate() {
        super.onCreate()
        logger.d("[AuthenticationService started]")
    }

    override fun onDestroy() {
        super.onDestroy()
        logger.d("[AuthenticationService stopped]")
    }
}
