/*
 * Wires the REST layer as a chain of providers. Gson feeds the converter factory, which goes into
 * the Retrofit builder; that builder and an OkHttp client make the service generator. The
 * generator creates each API interface against a base URL read from ServerConfig. The environment
 * name from the debug preference becomes a Configuration that is pushed into ServerConfig when the
 * generator is built. Authenticated APIs get the API-token interceptor, the STS API gets the
 * client-id interceptor, and FirebirdApi gets neither.
 */
package net.evvotec.anymeeting.di.application.api

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.data.auth.ITokenProvider
import net.evvotec.anymeeting.common.data.auth.interceptors.ApiTokenAuthenticationInterceptor
import net.evvotec.anymeeting.common.data.auth.interceptors.ClientIdAuthInterceptor
import net.evvotec.anymeeting.common.data.cache.PrefsStorage
import net.evvotec.anymeeting.common.data.model.Configuration
import net.evvotec.anymeeting.common.data.rest.RestApiServiceGenerator
import net.evvotec.anymeeting.data.datasource.rest.CalendarApi
import net.evvotec.anymeeting.data.datasource.rest.FirebirdApi
import net.evvotec.anymeeting.data.datasource.rest.FirebirdAuthenticatedApi
import net.evvotec.anymeeting.data.datasource.rest.FirebirdHostApi
import net.evvotec.anymeeting.data.datasource.rest.StsApi
import config.server.ServerConfig
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RestApiModule {

    /**
     * The calendar service has its own base URL but uses the same token interceptor as the
     * authenticated API.
     */
    fun provideCalendarApi(
        serviceGenerator: RestApiServiceGenerator,
        authInterceptor: ApiTokenAuthenticationInterceptor
    ): CalendarApi =
        serviceGenerator.createService(
            CalendarApi::class.java,
            ServerConfig.calendarServiceUrl,
            authInterceptor
        )

    fun provideFirebirdAuthenticatedApi(
        serviceGenerator: RestApiServiceGenerator,
        authInterceptor: ApiTokenAuthenticationInterceptor
    ): FirebirdAuthenticatedApi =
        serviceGenerator.createService(
            FirebirdAuthenticatedApi::class.java,
            ServerConfig.apiBaseUrl,
            authInterceptor
        )

    /**
     * No interceptor is passed, so calls through this API carry no token from this module.
     */
    fun provideFirebirdApi(serviceGenerator: RestApiServiceGenerator): FirebirdApi =
            serviceGenerator.createService(FirebirdApi::class.java, ServerConfig.apiBaseUrl)

    fun provideFirebirdHostApi(
        serviceGenerator: RestApiServiceGenerator,
        authInterceptor: ApiTokenAuthenticationInterceptor
    ): FirebirdHostApi =
        serviceGenerator.createService(
            FirebirdHostApi::class.java,
            ServerConfig.apiBaseUrl,
            authInterceptor
        )

    /**
     * STS is reached at the login URL and is authenticated by client id rather than by an API
     * token.
     */
    fun provideStsApi(
        serviceGenerator: RestApiServiceGenerator,
        authInterceptor: ClientIdAuthInterceptor
    ): StsApi =
        serviceGenerator.createService(
            StsApi::class.java,
            ServerConfig.loginUrl,
            authInterceptor
        )

    fun provideConverterFactory(gson: Gson): Converter.Factory =
        GsonConverterFactory.create(gson)

    /**
     * UPPER_CAMEL_CASE maps a field named meetingId to the JSON key MeetingId. serializeNulls
     * writes null fields instead of dropping them. The special-float setting lets NaN and Infinity
     * be serialized instead of making Gson throw.
     */
    fun provideGson(): Gson {
        return GsonBuilder().apply {
            serializeNulls()
            setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            serializeSpecialFloatingPointValues()
        }.create()
    }

    /**
     * If nothing is stored, or the stored value is null, the environment name falls back to "pub"
     * before Configuration parses it.
     */
    fun provideMeetingConfig(debugPrefs: PrefsStorage): Configuration {
        val debugEnvironment = debugPrefs.getString(R.string.settings_key_debug_environment, "pub")
            ?: "pub"
        return Configuration.fromString(debugEnvironment)
    }

    fun provideRestApiServiceGenerator(
        retrofitBuilder: Retrofit.Builder,
        okHttpClient: OkHttpClient,
        configuration: Configuration
    ): RestApiServiceGenerator {
        // Every API provider takes the generator as a parameter, so the environment is set here
        // before those providers read ServerConfig URLs.
        ServerConfig.setEnvironment(configuration)
        return RestApiServiceGenerator(
            retrofitBuilder,
            okHttpClient
        )
    }

    fun provideApiTokenAuthenticationInterceptor(tokenProvider: ITokenProvider): ApiTokenAuthenticationInterceptor =
        ApiTokenAuthenticationInterceptor("scope.firebird", tokenProvider)

    fun provideClientIdAuthInterceptor(): ClientIdAuthInterceptor =
        ClientIdAuthInterceptor(
            "YOUR_CLIENT_ID",
            ServerConfig.getClientKey()
        )

    /**
     * With eager validation off, Retrofit checks each service method when it is first used rather
     * than when the service is created.
     */
    fun provideRetrofitBuilder(converterFactory: Converter.Factory): Retrofit.Builder =
        Retrofit.Builder()
            .addConverterFactory(converterFactory)
            .validateEagerly(false)
}
