/*
 * Supplies OkHttp builders and clients that share one connect, read and write timeout. The clean
 * builder is the base for the other two methods. Both of those add a User-Agent interceptor built
 * from the app-name string and a body-level logging interceptor. provideOkHttpClient decorates and
 * builds a builder it is given, while provideOkHttpClientBuilderWithInterceptors returns a
 * decorated clean builder that is not yet built.
 */
package net.evvotec.anymeeting.di.application.api

import android.content.Context
import network.interceptor.NetworkLogger
import network.interceptor.UserAgentInterceptor
import net.serverdata.newmeeting.R
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

class HttpClientModule {

    fun provideCleanOkHttpClientBuilder() = run {
        OkHttpClient.Builder()
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
    }

    /**
     * apply changes the passed builder itself, so calling this twice with the same builder adds
     * both interceptors twice.
     */
    fun provideOkHttpClient(okHttpBuilder: OkHttpClient.Builder, context: Context) =
        okHttpBuilder.apply {
            addInterceptor(UserAgentInterceptor(context.getString(R.string.meetings_app_name)))
            addInterceptor(
                HttpLoggingInterceptor(NetworkLogger())
                    .apply { level = HttpLoggingInterceptor.Level.BODY }
            )
        }.build()

    fun provideOkHttpClientBuilderWithInterceptors(context: Context) =
        provideCleanOkHttpClientBuilder().apply {
            addInterceptor(UserAgentInterceptor(context.getString(R.string.meetings_app_name)))
            addInterceptor(
                HttpLoggingInterceptor(NetworkLogger())
                    .apply { level = HttpLoggingInterceptor.Level.BODY }
            )
        }

    companion object {
        /**
         * 30 * 1000 ms is 30 seconds, used for all three timeouts.
         */
        private const val DEFAULT_TIMEOUT = 30 * 1000L
    }
}
