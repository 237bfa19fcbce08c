/*
 * Maps the four known type codes to fixed words; any other code gives its number, so 42 becomes
 * "42".
 */
package app.login2

/**
 * Names of the LoginException types, for its message.
 */
object LoginErrorType {
    fun toText(type: Int): String = when (type) {
        LoginException.ERROR_CONNECTION -> "connection"
        LoginException.ERROR_LOGIN -> "login"
        LoginException.ERROR_CANCELLED -> "cancelled"
        LoginException.ERROR_UNKNOWN -> "unknown"
        else -> type.toString()
    }
}
