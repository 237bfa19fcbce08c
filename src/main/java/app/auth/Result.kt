package app.auth

/**
 * Outcome of a sign-in step: the value on success, or the exception that stopped it.
 */
data class Result<out T>(
    val data: T? = null,
    val error: Exception? = null
)
