/*
 * Adds a Bearer token for one token type, taken from an ITokenProvider, to requests going through
 * the base interceptor. The first attempt asks the provider for a refreshed token, and the 401 or
 * 403 retry asks for a forced refresh. Both hooks use runBlocking, so they block the OkHttp thread
 * until the provider returns.
 */
package net.evvotec.anymeeting.common.data.auth.interceptors

import kotlinx.coroutines.runBlocking
import net.evvotec.anymeeting.common.data.auth.ITokenProvider
import okhttp3.Request

class ApiTokenAuthenticationInterceptor(
    private val tokenType: String,
    private val tokenProvider: ITokenProvider
) : AbstractAuthenticationInterceptor() {

    private fun authenticateRequest(builder: Request.Builder, accessToken: String) {
        builder.addHeader("Authorization", "Bearer $accessToken")
    }

    override fun addAuthenticationHeader(builder: Request.Builder) {
        runBlocking {
            val token = tokenProvider.getRefreshedApiToken(tokenType)
            // When the provider returns no token or no access token, the request goes out without
            // an Authorization header.
            token?.accessToken?.let {
                authenticateRequest(builder, it)
            }
        }
    }

    override fun forceRefreshAuthenticationHeader(builder: Request.Builder) {
        runBlocking {
            val token = tokenProvider.forceRefreshedApiToken(tokenType)
            token?.accessToken?.let {
                authenticateRequest(builder, it)
            }
        }
    }
}
