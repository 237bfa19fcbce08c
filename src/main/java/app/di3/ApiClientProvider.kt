/*
 * Builds one of three dependencies from a single upstream provider, chosen by id: an audio manager
 * looked up from a context, a REST service created by a generator against the configured base URL,
 * or an HTTP client. Every cast is unchecked, so the upstream provider's type must match the id.
 */
package app.di3

import android.content.Context
import android.media.AudioManager
import android.os.Build
import config.server.ServerConfig
import javax.inject.Provider
import net.evvotec.anymeeting.common.data.rest.RestApiServiceGenerator
import net.evvotec.anymeeting.meeting.data.datasource.rest.FirebirdApi
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient

class ApiClientProvider<T>( private val module: Any, private val provider: Provider<*>, val id: Int)  : Provider<T> {
    /**
     * T is erased, so a wrong T fails only where the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST") override fun get(): T = build() as T
    fun build(): Any? {
        return when (id) {
            0 -> {
                var contextProvider: Provider<Context> = provider as Provider<Context>
                contextProvider.get().getSystemService(Context.AUDIO_SERVICE) as AudioManager
            }

            1 -> {
                var generatorProvider = provider as Provider<RestApiServiceGenerator>
                generatorProvider.get().createService(FirebirdApi::class.java, ServerConfig.apiBaseUrl)
            }

            else -> {
                var clientProvider = provider as Provider<OkHttpClient>
                var client = clientProvider.get()
                // The client is rebuilt only on API level 24; every other level returns the
                // injected client unchanged.
                if (Build.VERSION.SDK_INT == 24) {
                    val spec = ConnectionSpec.MODERN_TLS
                    var list = spec.cipherSuites
                    // A null suite list becomes empty, so the rebuilt spec then holds only the
                    // added suite.
                    if (list == null) list = emptyList()
                    list = list + CipherSuite.TLS_DHE_RSA_WITH_AES_256_GCM_SHA384
                    val specs = ConnectionSpec.Builder(spec).cipherSuites(*list.toTypedArray()).build()

                    // Passing a one-element list replaces the client's connection specs, so
                    // connections made by this client use only this TLS spec.
                    client = client.newBuilder()
                        .connectionSpecs(listOf(specs))
                        .build()
                }

                client
            }

        }
    }
}
