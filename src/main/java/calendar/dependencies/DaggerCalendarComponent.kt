/*
 * Builds the calendar feature's objects by hand. Builder collects the context and dependencies
 * modules, and build checks that both are set. The component then creates each object on first
 * access through Kotlin lazy delegates. Retrofit is the root of the chain: the auth and calendar
 * API repositories create their REST services from it, and the calendar repository wraps those two
 * repositories together with the preference store. One Gson instance serves both the JSON
 * converter and the preferences.
 */
package calendar.dependencies

import android.content.Context
import app.audio.JoinErrorMapper
import app.calendar2.AuthRepository
import app.calendar2.CalendarApiRepository
import app.calendar2.CalendarApiRepositoryImpl
import app.di2.CalendarDependenciesModule
import app.meeting.calendar.CalendarFormatter
import app.meeting.calendar.CalendarProviderLabels
import app.meeting.calendar.MeetingUiMapper
import calendar.auth.AuthRepositoryImpl
import calendar.interactors.CalendarRepository
import calendar.interactors.CalendarRepositoryProvider
import com.google.gson.Gson
import config.server.ServerConfig
import javax.inject.Provider
import meetings.MeetingMapper
import meetings.SessionMapper
import net.evvotec.anymeeting.calendar.data.datasource.rest.CalendarApi
import net.evvotec.anymeeting.calendar.data.datasource.rest.FirebirdApi
import net.evvotec.anymeeting.calendar.data.datasource.rest.FirebirdAuthenticatedApi
import net.evvotec.anymeeting.common.data.auth.interceptors.ApiTokenAuthenticationInterceptor
import net.evvotec.anymeeting.common.data.cache.PrefsStorage
import providers.ContextModule
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The calendar component, in the form Dagger generates: the REST services are made on the host's
 * HTTP client (CalendarDependencies) at ServerConfig's calendar address, authenticated with the
 * host's API token (its token provider), and every dependency is built once, when first asked for.
 */
class DaggerCalendarComponent private constructor(
    private val context: Context,
    private val dependenciesModule: CalendarDependenciesModule
) : CalendarComponent {

    /**
     * Shared, so the REST converter and PrefsStorage serialize with the same Gson.
     */
    private val gson = Gson()

    /**
     * Lazy, so the module's client builder and token provider are not read until the first REST
     * service is created. Every service made from it sends its requests through the token
     * interceptor with the scope shown. Retrofit rejects a base URL that does not end in a slash,
     * and ServerConfig.calendarServiceUrl always adds one.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(ServerConfig.calendarServiceUrl)
            .client(
                // A copy of the shared builder, so the meeting module's client is left as it is.
                dependenciesModule.dependencies.okHttpClientBuilder.build().newBuilder()
                    .addInterceptor(ApiTokenAuthenticationInterceptor("scope.firebird", dependenciesModule.dependencies.tokenProvider))
                    .build()
            )
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    // The user store the sign-in fills (app.di2.PrefsStorageProvider), so the cached user info is shared.
    private val prefsStorage: PrefsStorage by lazy { PrefsStorage(context, gson, "PREF_USER") }

    /**
     * Retrofit.create makes a new service proxy on each call, so this repository and
     * calendarApiRepository hold separate CalendarApi and FirebirdAuthenticatedApi instances over
     * the same client.
     */
    private val authRepository: AuthRepository by lazy {
        AuthRepositoryImpl(
            retrofit.create(FirebirdApi::class.java),
            retrofit.create(FirebirdAuthenticatedApi::class.java),
            retrofit.create(CalendarApi::class.java),
            SessionMapper(),
            prefsStorage
        )
    }

    private val calendarApiRepository: CalendarApiRepository by lazy {
        CalendarApiRepositoryImpl(
            retrofit.create(CalendarApi::class.java),
            retrofit.create(FirebirdAuthenticatedApi::class.java),
            MeetingMapper()
        )
    }

    /**
     * Each Provider returns a lazy field, so the wrapped repositories are built only when
     * CalendarRepositoryProvider asks for them, and every get returns the same instance.
     */
    private val calendarRepository: CalendarRepository by lazy {
        CalendarRepositoryProvider(
            object : Provider<AuthRepository> {
                override fun get(): AuthRepository = authRepository
            },
            object : Provider<CalendarApiRepository> {
                override fun get(): CalendarApiRepository = calendarApiRepository
            },
            object : Provider<PrefsStorage> {
                override fun get() = prefsStorage
            }
        ).get() as CalendarRepository
    }

    /**
     * Both mappers take the application context rather than the context the component was built
     * with.
     */
    private val meetingUiMapper by lazy { MeetingUiMapper(context.applicationContext) }

    private val joinErrorMapper by lazy { JoinErrorMapper(ServerConfig.domain, context.applicationContext) }

    private val calendarFormatter by lazy { CalendarFormatter() }

    private val calendarProviderLabels by lazy { CalendarProviderLabels() }

    /**
     * Kotlin's lazy is synchronized by default, so concurrent first calls still build each object
     * only once.
     */
    override fun calendarRepository(): CalendarRepository = calendarRepository

    override fun authRepository(): AuthRepository = authRepository

    override fun calendarApiRepository(): CalendarApiRepository = calendarApiRepository

    override fun prefsStorage(): PrefsStorage = prefsStorage

    override fun meetingUiMapper(): MeetingUiMapper = meetingUiMapper

    override fun joinErrorMapper(): JoinErrorMapper = joinErrorMapper

    override fun calendarFormatter(): CalendarFormatter = calendarFormatter

    override fun calendarProviderLabels(): CalendarProviderLabels = calendarProviderLabels

    /**
     * The constructor is internal, so outside this module a Builder comes only from builder().
     */
    class Builder internal constructor() {
        private var contextModule: ContextModule? = null
        private var calendarDependenciesModule: CalendarDependenciesModule? = null

        fun contextModule(module: ContextModule): Builder = apply { contextModule = module }

        fun calendarDependenciesModule(module: CalendarDependenciesModule): Builder =
            apply { calendarDependenciesModule = module }

        /**
         * Fails with an IllegalStateException naming the missing module; of the ContextModule only
         * its context is kept.
         */
        fun build(): CalendarComponent = DaggerCalendarComponent(
            checkNotNull(contextModule) { "ContextModule must be set" }.context,
            checkNotNull(calendarDependenciesModule) { "CalendarDependenciesModule must be set" }
        )
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
