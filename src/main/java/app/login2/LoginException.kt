package app.login2

import retrofit2.HttpException

/**
 * Message holds the type text plus the HTTP status code, or the cause's class name, or null
 * without a cause.
 */
class LoginException(val type: Int, cause: Exception?) :
    Exception(
        "Login error: ${LoginErrorType.toText(type)} ${
            when (cause) {
                is HttpException -> cause.code().toString()
                else -> cause?.javaClass?.simpleName
            }
        }",
        cause
    ) {
    companion object {
        const val ERROR_CONNECTION = 0
        const val ERROR_LOGIN = 1

        /** The web sign-in was left (LoginInterceptorWebClient.onCancel). */
        const val ERROR_CANCELLED = 2

        /** A failed sign-in page or a redirect without code and state. */
        const val ERROR_UNKNOWN = 3
    }
}
