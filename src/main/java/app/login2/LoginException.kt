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
    )
