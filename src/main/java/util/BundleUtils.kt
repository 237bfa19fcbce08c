/*
 * Sorts sign-in failures by whether the server refused them: only an HttpException whose status is
 * 400, 401 or 403 counts.
 */
package util

import retrofit2.HttpException

/**
 * Tells the errors of the sign-in calls apart: an HTTP answer refusing the credentials or the token
 * (400 invalid_grant, 401, 403), as against a lost connection or any other failure.
 */
object BundleUtils {

    /**
     * A 500 answer or an IOException gives false.
     */
    @JvmStatic
    fun isLoginError(e: Throwable): Boolean = e is HttpException && e.code() in AUTH_ERROR_CODES

    /**
     * Used by the token refresh: only a refused refresh drops the stored token.
     */
    @JvmStatic
    fun isNetworkError(e: Throwable): Boolean = isLoginError(e)

    private val AUTH_ERROR_CODES = setOf(400, 401, 403)
}
