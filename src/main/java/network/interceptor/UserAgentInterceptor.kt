/*
 * Sets the same User-Agent header on every outgoing request, built once from a base name, the SDK
 * level and the device details.
 */
package network.interceptor

import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response

@Suppress("MagicNumber")
internal class UserAgentInterceptor(baseUserAgent: String) : Interceptor {

    private val headerName = "User-Agent"
    /**
     * Spaces are replaced with underscores, so a model name containing spaces appears as a single
     * underscore-joined token.
     */
    private val userAgentValue = ("$baseUserAgent/Android ${Build.VERSION.SDK_INT}/" +
        "${Build.MANUFACTURER} ${Build.MODEL}/1.254.0").replace(" ", "_")

    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any User-Agent header the request already carries.
        return chain.proceed(
            chain.request().newBuilder()
                .header(headerName, userAgentValue)
                .build()
        )
    }
}
