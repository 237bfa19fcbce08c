/*
 * An interface for a screen that accepts the login result Bundle itself.
 */
package auth

import android.os.Bundle

/**
 * A screen that takes the login result itself (the account-manager login) instead of the login
 * screen navigating on.
 */
interface ResultListener {
    fun setLoginResult(result: Bundle)
}
