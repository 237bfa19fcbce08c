/*
 * An OkHttp interceptor base that adds authentication to each request through two subclass hooks.
 * When the server answers 401 or 403, it retries once with a forced refresh. Both hooks write into
 * a builder copied from the chain's request. Failures other than I/O errors come back as built
 * responses instead of exceptions, so callers see an HTTP status.
 */
package net.evvotec.anymeeting.common.data.auth.interceptors

import java.io.IOException
import net.evvotec.anymeeting.common.data.model.NoContentResponseBody
import net.evvotec.anymeeting.common.data.model.auth.StsAuthException
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import retrofit2.HttpException

abstract class AbstractAuthenticationInterceptor : Interceptor {
    abstract fun addAuthenticationHeader(builder: Request.Builder)
    abstract fun forceRefreshAuthenticationHeader(builder: Request.Builder)

    /**
     * Runs block on a builder copied from the chain's request and sends the built request down the
     * chain.
     */
    private fun Interceptor.Chain.proceedWithAuthentication(
        block: (Request.Builder) -> Unit
    ): Response {
        val requestBuilder = request().newBuilder()
        block(requestBuilder)
        return proceed(requestBuilder.build())
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        return try {
            val response = chain.proceedWithAuthentication { addAuthenticationHeader(it) }
            // There is only one retry: the second response is returned as it is, even when it is
            // also 401 or 403.
            if (response.code == 401 || response.code == 403) {
                // The first response is closed before retrying; the retry starts from the original
                // request, so the header is not added twice.
                response.close()
                chain.proceedWithAuthentication { forceRefreshAuthenticationHeader(it) }
            } else {
                response
            }
        } catch (e: StsAuthException) {
            // The token service failure is handed to the exception's asAuthErrorResponse with the
            // original request, so a response is returned instead of an exception.
            e.asAuthErrorResponse(request = chain.request())
        } catch (e: IOException){
            // I/O errors are rethrown, because OkHttp expects an interceptor to report transport
            // failures as IOException.
            throw e
        } catch (e: Exception){
            // An HttpException keeps its own status code; any other exception, such as a
            // RuntimeException from a hook, becomes 500.
            val code = when(e) {
                is HttpException -> e.code()
                else -> 500
            }
            // The built response has an empty body and uses the exception message as its status
            // message, or an empty string when there is none.
            Response.Builder()
                .request(chain.request())
                .protocol(Protocol.HTTP_1_1)
                .body(NoContentResponseBody())
                .code(code)
                .message(e.localizedMessage ?: "")
                .build()
        }
    }
}
