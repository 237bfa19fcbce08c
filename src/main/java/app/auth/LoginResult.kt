/*
 * Bundles an account name and type with a token string and its token type, with data-class
 * equality.
 */
package app.auth

data class LoginResult(
    val accountName: String,
    val accountType: String,
    val token: String,
    val tokenType: String
)
