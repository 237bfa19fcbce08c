/*
 * Holds an issued access token with optional refresh and id tokens, an expiry time and a mutable
 * invalid flag.
 */
package net.evvotec.anymeeting.common.data.model.auth

data class ApplicationToken(
    val tokenType: String,
    val accessToken: String,
    val refreshToken: String? = null,
    val idToken: String? = null,
    val expireDate: Long,
    var invalid: Boolean = false
) {
    /**
     * True only while not flagged and expireDate, read as epoch milliseconds, is still ahead.
     */
    val isValid: Boolean
        get() = !invalid && expireDate - System.currentTimeMillis() > 0L

}
