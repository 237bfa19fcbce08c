/*
 * Adds HTTP Basic authentication built from a client id and secret to requests through the base
 * interceptor, and its forced-refresh hook does nothing.
 */
package net.evvotec.anymeeting.common.data.auth.interceptors

import android.util.Base64
import okhttp3.Request

class ClientIdAuthInterceptor(clientId: String, clientSecret: String): AbstractAuthenticationInterceptor() {
    /**
     * Computed once at construction as the Base64 of "id:secret" in UTF-8. Base64.DEFAULT can wrap
     * the output with newlines, so these are removed to keep the header value on one line.
     */
    private val authHeader = run {
        val clientIdSecretPair = "$clientId:$clientSecret"
        val data = clientIdSecretPair.toByteArray(Charsets.UTF_8)
        val base64Data = Base64.encodeToString(data, Base64.DEFAULT)
        base64Data?.trim()?.replace("\n", "")
    }

    override fun addAuthenticationHeader(builder: Request.Builder) {
        builder.addHeader("Authorization", "Basic $authHeader")
    }

    override fun forceRefreshAuthenticationHeader(builder: Request.Builder) {
        // The client credentials header never changes, so there is nothing to refresh.
    }
}
