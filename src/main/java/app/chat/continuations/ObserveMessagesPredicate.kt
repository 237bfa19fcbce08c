/*
 * Returns true only when logged in and isEnabled is exactly true, so null counts as disabled.
 */
package app.chat.continuations

internal suspend inline fun `observeMessages$predicate`(isLoggedIn: Boolean, isEnabled: Boolean?): Boolean {
    return isLoggedIn && isEnabled == true
}
