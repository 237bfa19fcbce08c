/*
 * Signals an authentication failure and can turn itself into an HTTP response object.
 */
package net.evvotec.anymeeting.common.data.model.auth

import net.evvotec.anymeeting.common.data.model.NoContentResponseBody
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

class StsAuthException(message: String, e: Throwable? = null) : Exception(message, e) {

    /**
     * Builds a 401 HTTP/1.1 response bound to the given request, with a NoContentResponseBody and
     * this exception's localized message as the status text.
     */
    fun asAuthErrorResponse(request: Request): Response {
        return Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .body(NoContentResponseBody())
            .code(401)
            .message(localizedMessage)
            .build()
    }
}
