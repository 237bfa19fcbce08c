/*
 * Builds Retrofit service instances from one shared Retrofit.Builder and a base OkHttpClient,
 * optionally adding a per-service interceptor on a copy of the client.
 */
package net.evvotec.anymeeting.common.data.rest

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class RestApiServiceGenerator(
    private val mRetrofitBuilder: Retrofit.Builder,
    private val mOkHttpClient: OkHttpClient
) {
    private fun buildOkHttp(interceptor: Interceptor?): OkHttpClient {
        return interceptor?.let {
            mOkHttpClient.newBuilder().apply {
                // Index 0 runs it before the client's existing interceptors.
                interceptors().add(0, it)
            }.build()
        } ?: mOkHttpClient
    }

    fun <S> createService(serviceClass: Class<S>, baseUrl: String): S {
        return createService(serviceClass, baseUrl, null)
    }

    fun <S> createService(
        serviceClass: Class<S>,
        baseUrl: String?,
        interceptor: Interceptor?
    ): S {
        // The builder is shared, so a null baseUrl reuses whatever base URL it last received.
        baseUrl?.let {
            mRetrofitBuilder.baseUrl(baseUrl)
        }
        mRetrofitBuilder.client(buildOkHttp(interceptor))
        return mRetrofitBuilder.build().create(serviceClass)
    }
}
