/*
 * Builds the application's dependency graph by hand as provider objects, and hands it out through
 * nested components for services, retained activity scope, activities, fragments and ViewModels.
 * Construction runs initialize(), which wires the JSON, HTTP and REST chain (Gson, converter,
 * Retrofit builder, OkHttp client and configuration), then the token, account and repository
 * bindings on top of it. Providers call one another only when get() is invoked, so nothing is
 * built until injectMeetingApp or a ViewModel factory asks for it. Child components keep a
 * reference to this component and read its provider fields and interactor getters directly. Only
 * the context holder must be supplied; every other module falls back to a default in
 * Builder.build().
 */
package net.evvotec.anymeeting

import android.accounts.AccountManager
import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Context

import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import com.google.gson.Gson

import java.util.Collections
import java.util.Objects

import app.audio.AudioSettingsFormatter
import accounts.AccountProvider
import accounts.AuthService
import app.util.reflect.ClassBridge
import dagger.hilt.android.internal.builders.ActivityComponentBuilder as ActivityBuilder
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder as ActivityRetainedBuilder
import dagger.hilt.android.internal.builders.FragmentComponentBuilder as FragmentBuilder
import dagger.hilt.android.internal.builders.ServiceComponentBuilder as ServiceBuilder
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder as ViewModelBuilder
import dagger.internal.Preconditions as ViewBindings
import components.ActivityComponent
import components.ActivityRetainedComponent
import components.ApplicationComponent
import components.ServiceComponent
import components.ViewModelComponent
import components.ViewWithFragmentComponent
import config.AppConstants
import app.context.ApplicationProvider
import app.context.ContextHolder
import app.context.ContextProvider
import dagger.hilt.android.components.ActivityComponent as ActivityComponentContract
import dagger.hilt.android.components.ActivityRetainedComponent as ActivityRetainedComponentContract
import dagger.hilt.android.components.ServiceComponent as ServiceComponentContract
import dagger.hilt.android.components.ViewModelComponent as ViewModelComponentContract
import dagger.hilt.android.components.FragmentComponent as ViewWithFragmentComponentContract
import domain.CalendarApiRepository
import domain.MeetingApiRepository
import settings.SettingsDataSource as SettingsRepository
import domain.UpdateRepository
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory as HiltViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import javax.inject.Provider
import domain.interactors.UpdateInteractor as MeetingInteractor
import domain.interactors.AuthInteractor as SessionInteractor
import dagger.hilt.android.ActivityRetainedLifecycle
import domain.login.LoginInteractorImpl
import auth.token.AuthTokenMapper
import app.chat.emoji.ConferenceStateMapper as HostMeetingMapper
import heap.android.tracking.ActivityModule
import modules.CalendarMapper
import app.meeting.info.MeetingInfo
import app.meeting.info.ProfileInteractor
import app.data.repository.CalendarRepositoryImpl
import app.data.repository.FirebirdHostRepositoryImpl
import app.data.repository.UpdateRepositoryImpl
import auth.repository.AccountRepositoryImpl
import auth.repository.AuthRepositoryImpl
import auth.repository.RefreshTokenRepository
import net.evvotec.anymeeting.data.repository.storage.SettingsRepository as PreferencesSettings
import shortcuts.ShortcutLinkProvider
import app.auth2.AccountTokenStore
import app.auth2.TokenStorage
import app.di.DoubleCheck
import app.di.ImmutableMapBuilder
import app.di.ImmutableSetBuilder

import okhttp3.OkHttpClient

import retrofit2.Converter
import retrofit2.Retrofit

import net.evvotec.anymeeting.calendar.api.CalendarDependencies
import net.evvotec.anymeeting.common.data.auth.ITokenProvider
import net.evvotec.anymeeting.common.data.auth.interceptors.ApiTokenAuthenticationInterceptor
import net.evvotec.anymeeting.common.data.auth.interceptors.ClientIdAuthInterceptor
import net.evvotec.anymeeting.common.data.cache.PrefsStorage
import net.evvotec.anymeeting.common.data.model.Configuration
import net.evvotec.anymeeting.common.data.rest.RestApiServiceGenerator
import net.evvotec.anymeeting.common.ui.livedata.NetworkChangeObserver
import net.evvotec.anymeeting.data.datasource.rest.CalendarApi
import net.evvotec.anymeeting.data.datasource.rest.FirebirdApi
import net.evvotec.anymeeting.data.datasource.rest.FirebirdHostApi
import net.evvotec.anymeeting.data.datasource.rest.StsApi
import net.evvotec.anymeeting.di.application.api.HttpClientModule
import net.evvotec.anymeeting.di.application.api.HttpClientModule_ProvideCleanOkHttpClientBuilderFactory
import net.evvotec.anymeeting.di.application.api.HttpClientModule_ProvideOkHttpClientBuilderWithInterceptorsFactory
import net.evvotec.anymeeting.di.application.api.HttpClientModule_ProvideOkHttpClientFactory
import net.evvotec.anymeeting.di.application.api.RestApiModule
import net.evvotec.anymeeting.di.application.api.RestApiModule_ProvideApiTokenAuthenticationInterceptorFactory
import net.evvotec.anymeeting.di.application.api.RestApiModule_ProvideCalendarApiFactory
import net.evvotec.anymeeting.di.application.api.RestApiModule_ProvideClientIdAuthInterceptorFactory
import net.evvotec.anymeeting.di.application.api.RestApiModule_ProvideConverterFactoryFactory
import net.evvotec.anymeeting.di.application.api.RestApiModule_ProvideFirebirdApiFactory
import net.evvotec.anymeeting.di.application.api.RestApiModule_ProvideFirebirdHostApiFactory
import net.evvotec.anymeeting.di.application.api.RestApiModule_ProvideGsonFactory
import net.evvotec.anymeeting.di.application.api.RestApiModule_ProvideMeetingConfigFactory
import net.evvotec.anymeeting.di.application.api.RestApiModule_ProvideRestApiServiceGeneratorFactory
import net.evvotec.anymeeting.di.application.api.RestApiModule_ProvideRetrofitBuilderFactory
import net.evvotec.anymeeting.di.application.api.RestApiModule_ProvideStsApiFactory
import net.evvotec.anymeeting.join.api.JoinDependencies
import net.evvotec.anymeeting.meeting.api.IUserInfoProvider
import net.evvotec.anymeeting.meeting.api.MeetingDependencies
import net.evvotec.anymeeting.ui.MainActivity
import net.evvotec.anymeeting.ui.features.accountmanager.AccountManagerLoginViewModel
import net.evvotec.anymeeting.ui.features.home.HomeViewModel
import net.evvotec.anymeeting.ui.features.login.LoginViewModel
import net.evvotec.anymeeting.ui.features.main.MainActivityViewModel
import net.evvotec.anymeeting.ui.features.settings.SettingsViewModel
import net.evvotec.anymeeting.ui.features.settings.features.debugsettings.DebugSettingsViewModel
import net.evvotec.anymeeting.ui.features.settings.features.sendfeedback.SendFeedbackViewModel
import net.evvotec.anymeeting.ui.features.signup.SignupViewModel
import net.evvotec.anymeeting.ui.features.start.StartViewModel
import net.evvotec.anymeeting.ui.service.auth.AccountAuthenticatorImpl
import net.evvotec.anymeeting.ui.service.auth.AuthenticationService

/**
 * Root component holding the five modules that every provider below reads. The constructor is
 * internal, so instances come from Builder.build(), which guarantees that all five arguments are
 * non-null.
 */
class DaggerAppComponent internal constructor(
    private val applicationContextModule: ContextHolder,
    private val httpClientModule: HttpClientModule,
    private val classBridge: ClassBridge,
    private val restApiModule: RestApiModule,
    private val activityModule: ActivityModule,
) : ApplicationComponent() {

    /**
     * Captured so the anonymous builder objects further down can pass the component itself; inside
     * those object expressions a bare this would refer to the builder object instead.
     */
    private val self: DaggerAppComponent = this

    /**
     * Each lateinit provider field from here down is assigned exactly once, inside initialize().
     * Reading one before the init block has finished throws UninitializedPropertyAccessException.
     */
    private lateinit var gsonProvider: Provider<Gson>

    private lateinit var converterFactoryProvider: Provider<Converter.Factory>

    /**
     * Retrofit builder that already carries the Gson-backed converter factory; the service
     * generator pairs it with the HTTP client and the configuration.
     */
    private lateinit var retrofitBuilderProvider: Provider<Retrofit.Builder>

    /**
     * Plain OkHttp builder without extra interceptors; only okHttpClientProvider consumes it. The
     * interceptor-carrying builder used by the feature modules is a separate field further down.
     */
    private lateinit var okHttpClientBuilderProvider: Provider<OkHttpClient.Builder>

    private lateinit var okHttpClientProvider: Provider<OkHttpClient>

    /**
     * One of three PrefsStorage providers that differ only in the store name they pass
     * (PREF_DEBUG, PREF_USER, PREF_MEETING). This debug store feeds Configuration and the settings
     * repository.
     */
    private lateinit var debugPrefsProvider: Provider<PrefsStorage>

    private lateinit var configurationProvider: Provider<Configuration>

    private lateinit var restApiServiceGeneratorProvider: Provider<RestApiServiceGenerator>

    private lateinit var clientIdAuthInterceptorProvider: Provider<ClientIdAuthInterceptor>

    private lateinit var stsApiProvider: Provider<StsApi>

    private lateinit var firebirdApiProvider: Provider<FirebirdApi>

    private lateinit var accountManagerProvider: Provider<AccountManager>

    /**
     * Not wrapped, so every get() creates a fresh AccountTokenStore; the rest of the graph reaches
     * it through tokenStorageProvider instead.
     */
    private lateinit var accountTokenStoreProvider: Provider<AccountTokenStore>

    private lateinit var tokenStorageProvider: Provider<TokenStorage>

    /**
     * Token refresh logic. It is exposed both as a repository and, further down, as the
     * ITokenProvider given to the calendar and meeting dependency objects.
     */
    private lateinit var refreshTokenRepositoryProvider: Provider<RefreshTokenRepository>

    private lateinit var apiTokenInterceptorProvider: Provider<ApiTokenAuthenticationInterceptor>

    private lateinit var calendarApiProvider: Provider<CalendarApi>

    private lateinit var firebirdHostApiProvider: Provider<FirebirdHostApi>

    /**
     * User preference store whose first creation also migrates the old integer video quality keys
     * into the string bandwidth settings.
     */
    private lateinit var userPrefsProvider: Provider<PrefsStorage>

    private lateinit var meetingPrefsProvider: Provider<PrefsStorage>

    private lateinit var authRepositoryProvider: Provider<AuthRepositoryImpl>

    private lateinit var authServiceProvider: Provider<AuthService>

    private lateinit var accountRepositoryProvider: Provider<AccountRepositoryImpl>

    private lateinit var accountProviderProvider: Provider<AccountProvider>

    private lateinit var firebirdHostRepositoryProvider: Provider<FirebirdHostRepositoryImpl>

    private lateinit var meetingApiRepositoryProvider: Provider<MeetingApiRepository>

    private lateinit var calendarRepositoryProvider: Provider<CalendarRepositoryImpl>

    private lateinit var calendarApiRepositoryProvider: Provider<CalendarApiRepository>

    private lateinit var profileInteractorProvider: Provider<ProfileInteractor>

    private lateinit var meetingInfoProvider: Provider<MeetingInfo>

    private lateinit var userInfoProvider: Provider<IUserInfoProvider>

    private lateinit var joinDependenciesProvider: Provider<JoinDependencies>

    /**
     * Second OkHttp builder, distinct from okHttpClientBuilderProvider, handed to the calendar and
     * meeting dependency objects rather than to the app's own REST client.
     */
    private lateinit var okHttpClientBuilderWithInterceptorsProvider: Provider<OkHttpClient.Builder>

    private lateinit var calendarDependenciesProvider: Provider<CalendarDependencies>

    private lateinit var meetingDependenciesProvider: Provider<MeetingDependencies>

    private lateinit var updateRepositoryImplProvider: Provider<UpdateRepositoryImpl>

    private lateinit var updateRepositoryProvider: Provider<UpdateRepository>

    private lateinit var preferencesSettingsProvider: Provider<PreferencesSettings>

    private lateinit var settingsRepositoryProvider: Provider<SettingsRepository>

    /**
     * Runs after self has been initialized, because Kotlin executes property initializers and init
     * blocks in source order; the lateinit fields above have no initializer of their own.
     */
    init {
        initialize()
    }

    /**
     * The unchecked casts below widen a provider of an implementation class to a provider of its
     * interface. They are not checked when assigned; the type is checked only where a caller uses
     * the returned object.
     */
    @Suppress("UNCHECKED_CAST")
    private fun initialize() {
        // Root of the serialization chain. Gson feeds the converter factory, the converter factory
        // feeds the Retrofit builder, and Gson is also handed to every PrefsStorage.
        this.gsonProvider = DoubleCheck.provider(object : Provider<Gson> {
            override fun get(): Gson {
                return RestApiModule_ProvideGsonFactory.provideGson(restApiModule)
            }
        })
        this.converterFactoryProvider = DoubleCheck.provider(object : Provider<Converter.Factory> {
            override fun get(): Converter.Factory {
                return RestApiModule_ProvideConverterFactoryFactory.provideConverterFactory(
                    restApiModule,
                    gsonProvider.get()
                )
            }
        })
        this.retrofitBuilderProvider = DoubleCheck.provider(object : Provider<Retrofit.Builder> {
            override fun get(): Retrofit.Builder {
                return RestApiModule_ProvideRetrofitBuilderFactory.provideRetrofitBuilder(
                    restApiModule,
                    converterFactoryProvider.get()
                )
            }
        })
        this.okHttpClientBuilderProvider =
            DoubleCheck.provider(object : Provider<OkHttpClient.Builder> {
                override fun get(): OkHttpClient.Builder {
                    return HttpClientModule_ProvideCleanOkHttpClientBuilderFactory.provideCleanOkHttpClientBuilder(
                        httpClientModule
                    )
                }
            })
        // Combines the plain builder with the application context taken from the context holder;
        // the client is then shared into the REST service generator.
        this.okHttpClientProvider = DoubleCheck.provider(object : Provider<OkHttpClient> {
            override fun get(): OkHttpClient {
                return HttpClientModule_ProvideOkHttpClientFactory.provideOkHttpClient(
                    httpClientModule,
                    okHttpClientBuilderProvider.get(),
                    ContextProvider.provideContext(applicationContextModule)
                )
            }
        })
        // Debug store opened with Gson so it can hold JSON values. Configuration is derived from
        // it, so the configuration reflects what this store holds when Configuration is first
        // requested.
        this.debugPrefsProvider = DoubleCheck.provider(object : Provider<PrefsStorage> {
            override fun get(): PrefsStorage {
                val context: Context = ContextProvider.provideContext(applicationContextModule)
                val gson = gsonProvider.get()
                val marker = AppConstants.MODULE_MARKER
                return PrefsStorage(context, gson, "PREF_DEBUG")
            }
        })
        // Configuration is read from the debug store rather than being a constant, and is later
        // passed both to the REST service generator and to the calendar and meeting dependency
        // objects.
        this.configurationProvider = DoubleCheck.provider(object : Provider<Configuration> {
            override fun get(): Configuration {
                return RestApiModule_ProvideMeetingConfigFactory.provideMeetingConfig(
                    restApiModule,
                    debugPrefsProvider.get()
                )
            }
        })
        // Every REST API below is produced by this generator. It combines the Retrofit builder,
        // the OkHttp client and the configuration, and each API then adds its own interceptor.
        this.restApiServiceGeneratorProvider = DoubleCheck.provider(object : Provider<RestApiServiceGenerator> {
            override fun get(): RestApiServiceGenerator {
                return RestApiModule_ProvideRestApiServiceGeneratorFactory.provideRestApiServiceGenerator(
                    restApiModule,
                    retrofitBuilderProvider.get(),
                    okHttpClientProvider.get(),
                    configurationProvider.get()
                )
            }
        })
        // Interceptor used only by the STS API; it is built from the REST module alone and needs
        // no token.
        this.clientIdAuthInterceptorProvider =
            DoubleCheck.provider(object : Provider<ClientIdAuthInterceptor> {
                override fun get(): ClientIdAuthInterceptor {
                    return RestApiModule_ProvideClientIdAuthInterceptorFactory.provideClientIdAuthInterceptor(
                        restApiModule
                    )
                }
            })
        // STS and the plain Firebird API get no API-token interceptor. RefreshTokenRepository
        // depends on both, and the token interceptor depends on RefreshTokenRepository, so giving
        // them that interceptor would make the first get() recurse through the providers without
        // end.
        this.stsApiProvider = DoubleCheck.provider(object : Provider<StsApi> {
            override fun get(): StsApi {
                return RestApiModule_ProvideStsApiFactory.provideStsApi(
                    restApiModule,
                    restApiServiceGeneratorProvider.get(),
                    clientIdAuthInterceptorProvider.get()
                )
            }
        })
        this.firebirdApiProvider = DoubleCheck.provider(object : Provider<FirebirdApi> {
            override fun get(): FirebirdApi {
                return RestApiModule_ProvideFirebirdApiFactory.provideFirebirdApi(
                    restApiModule,
                    restApiServiceGeneratorProvider.get()
                )
            }
        })
        // AccountManager.get on the application context, from the Android account framework; token
        // storage and the account repository both read it.
        this.accountManagerProvider = DoubleCheck.provider(object : Provider<AccountManager> {
            override fun get(): AccountManager {
                val context: Context = ContextProvider.provideContext(applicationContextModule)
                val marker = AppConstants.MODULE_MARKER
                return AccountManager.get(context)
            }
        })
        // Every get() creates a new AccountTokenStore around the account manager and a new
        // AuthTokenMapper. It must be assigned before the next line, which passes this field's
        // current value into DoubleCheck.provider.
        this.accountTokenStoreProvider = object : Provider<AccountTokenStore> {
            override fun get(): AccountTokenStore {
                return AccountTokenStore(
                    accountManagerProvider.get(),
                    AuthTokenMapper()
                )
            }
        }
        // Exposes the account-backed store as TokenStorage, the type that RefreshTokenRepository
        // and AccountRepositoryImpl take.
        this.tokenStorageProvider = DoubleCheck.provider(accountTokenStoreProvider) as Provider<TokenStorage>

        // Depends on FirebirdApi, StsApi and TokenStorage, none of which reach back to
        // apiTokenInterceptorProvider, which keeps the graph acyclic.
        this.refreshTokenRepositoryProvider =
            DoubleCheck.provider(object : Provider<RefreshTokenRepository> {
                override fun get(): RefreshTokenRepository {
                    return RefreshTokenRepository(
                        firebirdApiProvider.get(),
                        stsApiProvider.get(),
                        tokenStorageProvider.get(),
                        AuthTokenMapper()
                    )
                }
            })
        // Token interceptor backed by the refresh repository. Only the calendar and Firebird host
        // APIs below use it.
        this.apiTokenInterceptorProvider =
            DoubleCheck.provider(object : Provider<ApiTokenAuthenticationInterceptor> {
                override fun get(): ApiTokenAuthenticationInterceptor {
                    return RestApiModule_ProvideApiTokenAuthenticationInterceptorFactory.provideApiTokenAuthenticationInterceptor(
                        restApiModule,
                        refreshTokenRepositoryProvider.get()
                    )
                }
            })
        // Calendar API built from the shared generator plus the token interceptor, so its calls go
        // through the refresh repository.
        this.calendarApiProvider = DoubleCheck.provider(object : Provider<CalendarApi> {
            override fun get(): CalendarApi {
                return RestApiModule_ProvideCalendarApiFactory.provideCalendarApi(
                    restApiModule,
                    restApiServiceGeneratorProvider.get(),
                    apiTokenInterceptorProvider.get()
                )
            }
        })
        this.firebirdHostApiProvider = DoubleCheck.provider(object : Provider<FirebirdHostApi> {
            override fun get(): FirebirdHostApi {
                return RestApiModule_ProvideFirebirdHostApiFactory.provideFirebirdHostApi(
                    restApiModule,
                    restApiServiceGeneratorProvider.get(),
                    apiTokenInterceptorProvider.get()
                )
            }
        })
        // Same construction as the other two stores, with a one-time migration added before the
        // store is handed out.
        this.userPrefsProvider = DoubleCheck.provider(object : Provider<PrefsStorage> {
            override fun get(): PrefsStorage {
                val context: Context = ContextProvider.provideContext(applicationContextModule)
                val gson = gsonProvider.get()
                val marker = AppConstants.MODULE_MARKER
                val storage = PrefsStorage(context, gson, "PREF_USER")
                // Copies stored integer video quality values into the string bandwidth settings
                val wifiQuality = storage.getInt("VIDEO_QUALITY_WIFI_2", -1)
                // Each old integer key is removed once copied (a null value removes the key), so
                // the copy runs on one start only and never overwrites a later bandwidth choice.
                if (wifiQuality >= 0) {
                    // Example: if the old key holds 2, the wifi bandwidth setting becomes the
                    // string "2". A missing key returns the default -1, which fails the >= 0 test,
                    // so nothing is written.
                    storage.storeString(
                        net.serverdata.newmeeting.R.string.settings_key_bandwidth_video_wifi,
                        wifiQuality.toString()
                    )
                    storage.storeJsonData(null, "VIDEO_QUALITY_WIFI_2")
                }
                // Same migration for the cellular value, checked on its own, so either key can be
                // migrated without the other.
                val cellularQuality = storage.getInt("VIDEO_QUALITY_CELLULAR_2", -1)
                if (cellularQuality >= 0) {
                    storage.storeString(
                        net.serverdata.newmeeting.R.string.settings_key_bandwidth_video_cellular,
                        cellularQuality.toString()
                    )
                    storage.storeJsonData(null, "VIDEO_QUALITY_CELLULAR_2")
                }
                return storage
            }
        })
        // Meeting preference store; apart from the settings repository, its only reader is
        // AuthRepositoryImpl.
        this.meetingPrefsProvider = DoubleCheck.provider(object : Provider<PrefsStorage> {
            override fun get(): PrefsStorage {
                val context: Context = ContextProvider.provideContext(applicationContextModule)
                val gson = gsonProvider.get()
                val marker = AppConstants.MODULE_MARKER
                return PrefsStorage(context, gson, "PREF_MEETING")
            }
        })
        // Unwrapped provider that builds a new AuthRepositoryImpl from the three token-aware APIs,
        // the STS API and the user and meeting stores. Consumers reach it as AuthService through
        // the wrapper on the next assignment.
        this.authRepositoryProvider = object : Provider<AuthRepositoryImpl> {
            override fun get(): AuthRepositoryImpl {
                return AuthRepositoryImpl(
                    stsApiProvider.get(),
                    calendarApiProvider.get(),
                    firebirdApiProvider.get(),
                    firebirdHostApiProvider.get(),
                    userPrefsProvider.get(),
                    meetingPrefsProvider.get(),
                    AuthTokenMapper()
                )
            }
        }
        // AuthService binding. sessionInteractor, loginInteractor and ProfileInteractor all
        // receive their auth service through this provider.
        this.authServiceProvider = DoubleCheck.provider(authRepositoryProvider) as Provider<AuthService>
        // Account repository over the account manager and token storage, re-exposed as
        // AccountProvider on the next line.
        this.accountRepositoryProvider = object : Provider<AccountRepositoryImpl> {
            override fun get(): AccountRepositoryImpl {
                return AccountRepositoryImpl(
                    accountManagerProvider.get(),
                    tokenStorageProvider.get(),
                    AuthTokenMapper()
                )
            }
        }
        this.accountProviderProvider = DoubleCheck.provider(accountRepositoryProvider) as Provider<AccountProvider>
        // Host meeting repository: the Firebird host API plus a mapper, re-exposed as
        // MeetingApiRepository.
        this.firebirdHostRepositoryProvider = object : Provider<FirebirdHostRepositoryImpl> {
            override fun get(): FirebirdHostRepositoryImpl {
                return FirebirdHostRepositoryImpl(
                    firebirdHostApiProvider.get(),
                    HostMeetingMapper()
                )
            }
        }
        this.meetingApiRepositoryProvider =
            DoubleCheck.provider(firebirdHostRepositoryProvider) as Provider<MeetingApiRepository>
        // Calendar repository: the token-protected calendar API plus a CalendarMapper, re-exposed
        // as CalendarApiRepository.
        this.calendarRepositoryProvider = object : Provider<CalendarRepositoryImpl> {
            override fun get(): CalendarRepositoryImpl {
                return CalendarRepositoryImpl(
                    calendarApiProvider.get(),
                    CalendarMapper()
                )
            }
        }
        this.calendarApiRepositoryProvider =
            DoubleCheck.provider(calendarRepositoryProvider) as Provider<CalendarApiRepository>
        // ProfileInteractor gathers the auth, account, meeting and calendar repositories. It reads
        // sessionInteractor inside get(), so it receives a fresh SessionInteractor each time it is
        // built.
        this.profileInteractorProvider = object : Provider<ProfileInteractor> {
            override fun get(): ProfileInteractor {
                return ProfileInteractor(
                    authServiceProvider.get(),
                    accountProviderProvider.get(),
                    meetingApiRepositoryProvider.get(),
                    calendarApiRepositoryProvider.get(),
                    sessionInteractor
                )
            }
        }
        // The profile interactor is exposed as MeetingInfo. The HomeViewModel,
        // SendFeedbackViewModel and SettingsViewModel providers and userInfoProvider all obtain it
        // through this field.
        this.meetingInfoProvider = DoubleCheck.provider(profileInteractorProvider) as Provider<MeetingInfo>
        // Returns the MeetingInfo object typed as IUserInfoProvider; this compiles only because
        // MeetingInfo is a subtype of that interface. The call to Objects.requireNonNull on
        // classBridge throws NullPointerException if the bridge is missing.
        this.userInfoProvider = DoubleCheck.provider(object : Provider<IUserInfoProvider> {
            override fun get(): IUserInfoProvider {
                val bridge = classBridge
                val interactor = meetingInfoProvider.get()
                Objects.requireNonNull(bridge)
                return interactor
            }
        })
        // Join module dependencies need only the user info provider.
        this.joinDependenciesProvider = DoubleCheck.provider(object : Provider<JoinDependencies> {
            override fun get(): JoinDependencies {
                val bridge = classBridge
                val infoProvider: IUserInfoProvider = userInfoProvider.get()
                Objects.requireNonNull(bridge)
                return JoinDependencies(infoProvider)
            }
        })
        // Built from the HTTP module and the application context. Unlike
        // okHttpClientBuilderProvider, it is not turned into a client here but passed as a builder
        // to the feature modules.
        this.okHttpClientBuilderWithInterceptorsProvider =
            DoubleCheck.provider(object : Provider<OkHttpClient.Builder> {
                override fun get(): OkHttpClient.Builder {
                    return HttpClientModule_ProvideOkHttpClientBuilderWithInterceptorsFactory.provideOkHttpClientBuilderWithInterceptors(
                        httpClientModule,
                        ContextProvider.provideContext(applicationContextModule)
                    )
                }
            })
        // Calendar feature dependencies. The refresh repository is passed as its ITokenProvider,
        // which compiles only because RefreshTokenRepository implements that interface.
        this.calendarDependenciesProvider =
            DoubleCheck.provider(object : Provider<CalendarDependencies> {
                override fun get(): CalendarDependencies {
                    val bridge = classBridge
                    val tokenProvider: ITokenProvider = refreshTokenRepositoryProvider.get()
                    val okHttpBuilder = okHttpClientBuilderWithInterceptorsProvider.get()
                    val configuration = configurationProvider.get()
                    Objects.requireNonNull(bridge)
                    return CalendarDependencies(configuration, okHttpBuilder, tokenProvider)
                }
            })
        // Meeting feature dependencies: configuration, token provider, user info, the
        // interceptor-carrying builder, and the MainActivity class object passed by reference.
        this.meetingDependenciesProvider =
            DoubleCheck.provider(object : Provider<MeetingDependencies> {
                override fun get(): MeetingDependencies {
                    val bridge = classBridge
                    val tokenProvider: ITokenProvider = refreshTokenRepositoryProvider.get()
                    val infoProvider: IUserInfoProvider = userInfoProvider.get()
                    val okHttpBuilder = okHttpClientBuilderWithInterceptorsProvider.get()
                    val configuration = configurationProvider.get()
                    Objects.requireNonNull(bridge)
                    return MeetingDependencies(
                        configuration,
                        tokenProvider,
                        infoProvider,
                        okHttpBuilder,
                        MainActivity::class.java
                    )
                }
            })
        // Update repository over the plain Firebird API, exposed as UpdateRepository for
        // MeetingInteractor.
        this.updateRepositoryImplProvider = object : Provider<UpdateRepositoryImpl> {
            override fun get(): UpdateRepositoryImpl {
                return UpdateRepositoryImpl(
                    firebirdApiProvider.get()
                )
            }
        }
        this.updateRepositoryProvider = DoubleCheck.provider(updateRepositoryImplProvider) as Provider<UpdateRepository>
        // Settings source assembled from the preference stores; userPrefsProvider supplies both of
        // the first two arguments and the debug store the third.
        this.preferencesSettingsProvider = object : Provider<PreferencesSettings> {
            override fun get(): PreferencesSettings {
                return PreferencesSettings(
                    userPrefsProvider.get(),
                    userPrefsProvider.get(),
                    debugPrefsProvider.get()
                )
            }
        }
        this.settingsRepositoryProvider = DoubleCheck.provider(preferencesSettingsProvider) as Provider<SettingsRepository>
    }

    /**
     * Builds a new formatter over the application context on every call. Only the
     * SettingsViewModel provider calls it. The module check throws NullPointerException if
     * activityModule is null.
     */
    private fun getAudioSettingsFormatter(): AudioSettingsFormatter {
        val module = activityModule
        val context: Context = ContextProvider.provideContext(applicationContextModule)
        Objects.requireNonNull(module)
        return AudioSettingsFormatter(context)
    }

    /**
     * Entry point for the application object. Calling get() on the three dependency providers is
     * what first runs the network, token and repository chains described above.
     */
    override fun injectMeetingApp(instance: MeetingApp) {
        instance.joinDependencies = joinDependenciesProvider.get()
        instance.calendarDependencies = calendarDependenciesProvider.get()
        instance.meetingDependencies = meetingDependenciesProvider.get()
    }

    /**
     * Getter with no backing field: each read constructs a new SessionInteractor. Only its account
     * provider and auth service arguments come from the component's providers.
     */
    private val sessionInteractor: SessionInteractor
        get() {
            return SessionInteractor(accountProviderProvider.get(), authServiceProvider.get())
        }

    /**
     * Also rebuilt on each read, from the update and settings repositories; several ViewModel
     * providers read it.
     */
    private val meetingInteractor: MeetingInteractor
        get() {
            return MeetingInteractor(updateRepositoryProvider.get(), settingsRepositoryProvider.get())
        }

    /**
     * Returns a new builder on each call. build() throws through checkBuilderRequirement if
     * service() was never called. The component it returns holds only this root component, not the
     * service.
     */
    override fun serviceComponentBuilder(): ServiceBuilder {
        return object : ServiceBuilder {
            private var service: Service? = null

            override fun service(service: Service): ServiceBuilder {
                Objects.requireNonNull(service)
                this.service = service
                return this
            }

            override fun build(): ServiceComponentContract {
                ViewBindings.checkBuilderRequirement(this.service, Service::class.java)
                return ServiceComponentImpl(self)
            }
        }
    }

    /**
     * Empty set returned by this override; it supplies no Boolean values.
     */
    override fun emptyBooleanSet(): Set<Boolean> {
        return Collections.emptySet()
    }

    /**
     * Returns a new builder on each call, and each build() creates a separate retained component
     * over this root.
     */
    override fun activityRetainedComponentBuilder(): ActivityRetainedBuilder {
        return object : ActivityRetainedBuilder {
            override fun build(): ActivityRetainedComponentContract {
                return ActivityRetainedComponentImpl(self)
            }
        }
    }

    /**
     * Service-level component; its only job is injecting the account authenticator into
     * AuthenticationService.
     */
    private class ServiceComponentImpl(private val app: DaggerAppComponent) : ServiceComponent() {

        /**
         * Creates a new AccountAuthenticatorImpl over the application context each time it is
         * called.
         */
        private fun authenticatorImpl(): AccountAuthenticatorImpl {
            return AccountAuthenticatorImpl(ContextProvider.provideContext(app.applicationContextModule))
        }

        override fun injectAuthenticationService(service: AuthenticationService) {
            service.mAuthenticator = authenticatorImpl()
        }
    }

    /**
     * Retained-activity component: it owns the retained lifecycle object and creates activity
     * components that share it.
     */
    private class ActivityRetainedComponentImpl(private val app: DaggerAppComponent) : ActivityRetainedComponent() {

        private val self: ActivityRetainedComponentImpl = this

        /**
         * Typed Any and cast back to ActivityRetainedLifecycle in activityRetainedLifecycle(), so
         * a wrong object type would surface there as a ClassCastException.
         */
        private lateinit var activityRetainedLifecycleProvider: Provider<Any>

        /**
         * The activity builder requires activity() before build(). The !! in build() cannot fail
         * because checkBuilderRequirement has already rejected a null activity. Each activity
         * component receives a new ActivityModule.
         */
        override fun activityComponentBuilder(): ActivityBuilder {
            return object : ActivityBuilder {
                private var activity: Activity? = null

                override fun activity(activity: Activity): ActivityBuilder {
                    Objects.requireNonNull(activity)
                    this.activity = activity
                    return this
                }

                override fun build(): ActivityComponentContract {
                    ViewBindings.checkBuilderRequirement(this.activity, Activity::class.java)
                    return ActivityComponentImpl(app, self, ActivityModule(), activity!!)
                }
            }
        }

        override fun activityRetainedLifecycle(): ActivityRetainedLifecycle {
            return activityRetainedLifecycleProvider.get() as ActivityRetainedLifecycle
        }

        /**
         * Runs after self is set, because self is declared earlier in the class, so the builder
         * above can pass the retained component to its children.
         */
        init {
            this.initialize()
        }

        /**
         * The provider creates the ActivityRetainedComponentManager lifecycle through its Hilt
         * factory; nothing is created until activityRetainedLifecycle() is first called.
         */
        private fun initialize() {
            this.activityRetainedLifecycleProvider = DoubleCheck.provider(object : Provider<Any> {
                override fun get(): Any {
                    return dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory.newInstance()
                }
            })
        }
    }

    /**
     * Handed to the Hilt ViewModel factory. It checks that a SavedStateHandle was supplied, then
     * builds a ViewModel component over the root component.
     */
    private class ViewModelComponentBuilder(
        private val app: DaggerAppComponent,
        private val activityRetainedComponentImpl: ActivityRetainedComponentImpl,
    ) : ViewModelBuilder {
        private var savedStateHandle: SavedStateHandle? = null

        override fun savedStateHandle(savedStateHandle: SavedStateHandle): ViewModelBuilder {
            Objects.requireNonNull(savedStateHandle)
            this.savedStateHandle = savedStateHandle
            return this
        }

        /**
         * Throws if savedStateHandle() was not called first. The handle itself is not passed into
         * ViewModelComponentImpl.
         */
        override fun build(): ViewModelComponentContract {
            ViewBindings.checkBuilderRequirement(this.savedStateHandle, SavedStateHandle::class.java)
            return ViewModelComponentImpl(app, activityRetainedComponentImpl)
        }
    }

    /**
     * ViewModel component that maps ViewModel class names to providers. It reads root-component
     * providers and interactor getters at creation time of each ViewModel.
     */
    private class ViewModelComponentImpl : ViewModelComponent {
        private val app: DaggerAppComponent

        private lateinit var accountManagerLoginViewModelProvider: Provider<AccountManagerLoginViewModel>

        private lateinit var debugSettingsViewModelProvider: Provider<DebugSettingsViewModel>

        private lateinit var homeViewModelProvider: Provider<HomeViewModel>

        private lateinit var loginViewModelProvider: Provider<LoginViewModel>

        private lateinit var mainActivityViewModelProvider: Provider<MainActivityViewModel>

        private lateinit var sendFeedbackViewModelProvider: Provider<SendFeedbackViewModel>

        private lateinit var settingsViewModelProvider: Provider<SettingsViewModel>

        private lateinit var signupViewModelProvider: Provider<SignupViewModel>

        private lateinit var startViewModelProvider: Provider<StartViewModel>

        /**
         * The retained component argument is accepted but not stored. initialize() runs after app
         * is assigned, because every provider below reads app.
         */
        constructor(app: DaggerAppComponent, activityRetainedComponentImpl: ActivityRetainedComponentImpl) : super() {
            this.app = app
            this.initialize()
        }

        @Suppress("UNCHECKED_CAST")
        override fun getHiltViewModelKeys(): Map<String, Provider<ViewModel>> {
            val builder: ImmutableMapBuilder<String, Provider<ViewModel>> = ImmutableMapBuilder.builder()
            builder.put("net.evvotec.anymeeting.ui.features.accountmanager.AccountManagerLoginViewModel", accountManagerLoginViewModelProvider as Provider<ViewModel>)
            builder.put("net.evvotec.anymeeting.ui.features.settings.features.debugsettings.DebugSettingsViewModel", debugSettingsViewModelProvider as Provider<ViewModel>)
            builder.put("net.evvotec.anymeeting.ui.features.home.HomeViewModel", homeViewModelProvider as Provider<ViewModel>)
            builder.put("net.evvotec.anymeeting.ui.features.login.LoginViewModel", loginViewModelProvider as Provider<ViewModel>)
            builder.put("net.evvotec.anymeeting.ui.features.main.MainActivityViewModel", mainActivityViewModelProvider as Provider<ViewModel>)
            builder.put("net.evvotec.anymeeting.ui.features.settings.features.sendfeedback.SendFeedbackViewModel", sendFeedbackViewModelProvider as Provider<ViewModel>)
            builder.put("net.evvotec.anymeeting.ui.features.settings.SettingsViewModel", settingsViewModelProvider as Provider<ViewModel>)
            builder.put("net.evvotec.anymeeting.ui.features.signup.SignupViewModel", signupViewModelProvider as Provider<ViewModel>)
            builder.put("net.evvotec.anymeeting.ui.features.start.StartViewModel", startViewModelProvider as Provider<ViewModel>)
            return builder.build()
        }

        /**
         * Rebuilt on every read from the root component's auth service and account provider; only
         * LoginViewModel uses it.
         */
        private val loginInteractor: LoginInteractorImpl
            get() {
                return LoginInteractorImpl(app.authServiceProvider.get(), app.accountProviderProvider.get())
            }

        /**
         * None of these providers is wrapped, so each get() constructs a new ViewModel. Every
         * ViewModel also gets its own new session or meeting interactor through the root
         * component's getters.
         */
        private fun initialize() {
            this.accountManagerLoginViewModelProvider = object : Provider<AccountManagerLoginViewModel> {
                override fun get(): AccountManagerLoginViewModel {
                    return AccountManagerLoginViewModel(app.sessionInteractor)
                }
            }
            this.debugSettingsViewModelProvider = object : Provider<DebugSettingsViewModel> {
                override fun get(): DebugSettingsViewModel {
                    return DebugSettingsViewModel(
                        app.meetingInteractor,
                        app.sessionInteractor
                    )
                }
            }
            this.homeViewModelProvider = object : Provider<HomeViewModel> {
                override fun get(): HomeViewModel {
                    return HomeViewModel(
                        app.meetingInfoProvider.get(),
                        app.meetingInteractor,
                        app.sessionInteractor
                    )
                }
            }
            // LoginViewModel receives a newly constructed ClassBridge here rather than the
            // component's classBridge.
            this.loginViewModelProvider = object : Provider<LoginViewModel> {
                override fun get(): LoginViewModel {
                    return LoginViewModel(
                        loginInteractor,
                        ClassBridge(7)
                    )
                }
            }
            this.mainActivityViewModelProvider = object : Provider<MainActivityViewModel> {
                override fun get(): MainActivityViewModel {
                    return MainActivityViewModel(
                        app.meetingInteractor,
                        app.sessionInteractor,
                        ShortcutLinkProvider()
                    )
                }
            }
            this.sendFeedbackViewModelProvider = object : Provider<SendFeedbackViewModel> {
                override fun get(): SendFeedbackViewModel {
                    return SendFeedbackViewModel(
                        app.meetingInfoProvider.get()
                    )
                }
            }
            // Settings gets the meeting and session interactors, MeetingInfo, a new audio
            // formatter and a new ActivityModule.
            this.settingsViewModelProvider = object : Provider<SettingsViewModel> {
                override fun get(): SettingsViewModel {
                    return SettingsViewModel(
                        app.meetingInteractor,
                        app.sessionInteractor,
                        app.meetingInfoProvider.get(),
                        app.getAudioSettingsFormatter(),
                        ActivityModule()
                    )
                }
            }
            // Built with no constructor arguments.
            this.signupViewModelProvider = object : Provider<SignupViewModel> {
                override fun get(): SignupViewModel {
                    return SignupViewModel()
                }
            }
            this.startViewModelProvider = object : Provider<StartViewModel> {
                override fun get(): StartViewModel {
                    return StartViewModel(app.sessionInteractor)
                }
            }
        }
    }

    /**
     * Per-activity component. It builds the ViewModel factory and injects MainActivity, using the
     * Activity captured by the builder.
     */
    private class ActivityComponentImpl(
        private val app: DaggerAppComponent,
        private val activityRetainedComponentImpl: ActivityRetainedComponentImpl,
        private val activityModule: ActivityModule,
        private val activity: Activity,
    ) : ActivityComponent() {

        private val self: ActivityComponentImpl = this

        /**
         * Collects the nine ViewModel class names into a set and passes it, together with the
         * Application and a ViewModelComponentBuilder, to the Hilt factory. The set and the key
         * map in ViewModelComponentImpl have to be kept in step.
         */
        override fun getViewModelComponentBuilder(): DefaultViewModelFactories.InternalFactoryFactory {
            val application: Application = ApplicationProvider.provideApplication(app.applicationContextModule)
            val planner: ImmutableSetBuilder<String> = ImmutableSetBuilder.builder()
            planner.add("net.evvotec.anymeeting.ui.features.accountmanager.AccountManagerLoginViewModel")
            planner.add("net.evvotec.anymeeting.ui.features.settings.features.debugsettings.DebugSettingsViewModel")
            planner.add("net.evvotec.anymeeting.ui.features.home.HomeViewModel")
            planner.add("net.evvotec.anymeeting.ui.features.login.LoginViewModel")
            planner.add("net.evvotec.anymeeting.ui.features.main.MainActivityViewModel")
            planner.add("net.evvotec.anymeeting.ui.features.settings.features.sendfeedback.SendFeedbackViewModel")
            planner.add("net.evvotec.anymeeting.ui.features.settings.SettingsViewModel")
            planner.add("net.evvotec.anymeeting.ui.features.signup.SignupViewModel")
            planner.add("net.evvotec.anymeeting.ui.features.start.StartViewModel")
            return HiltViewModelFactories.newInstance(
                application,
                planner.build(),
                ViewModelComponentBuilder(app, this.activityRetainedComponentImpl)
            )
        }

        /**
         * Casts the captured Activity to MainActivity, so a component built for any other Activity
         * throws ClassCastException here. The same activity is passed as both arguments of
         * NetworkChangeObserver.
         */
        override fun injectMainActivity(instance: MainActivity) {
            val module = activityModule
            val currentActivity = activity
            Objects.requireNonNull(module)
            instance.networkChangeObserver = NetworkChangeObserver(currentActivity, currentActivity as MainActivity)
        }

        /**
         * Empty override: there is no per-activity state to set up.
         */
        override fun initialize() {
        }

        /**
         * Fragment builder: build() throws if fragment() was not called. The fragment component is
         * given only the activity component.
         */
        override fun fragmentBuilder(): FragmentBuilder {
            return object : FragmentBuilder {
                private var fragment: Fragment? = null

                override fun fragment(fragment: Fragment): FragmentBuilder {
                    Objects.requireNonNull(fragment)
                    this.fragment = fragment
                    return this
                }

                override fun build(): ViewWithFragmentComponentContract {
                    ViewBindings.checkBuilderRequirement(this.fragment, Fragment::class.java)
                    return ViewWithFragmentComponentImpl(self)
                }
            }
        }
    }

    /**
     * Fragment component. It shares its activity's ViewModel factory and does not inject fragment
     * fields.
     */
    private class ViewWithFragmentComponentImpl(
        private val activityComponentImpl: ActivityComponentImpl,
    ) : ViewWithFragmentComponent() {

        /**
         * Delegates to the activity component, so fragments see the same ViewModel class-name set
         * as their activity.
         */
        override fun viewModelComponentBuilder(): DefaultViewModelFactories.InternalFactoryFactory {
            return activityComponentImpl.getViewModelComponentBuilder()
        }

        /**
         * This and the following inject methods have empty bodies, so they leave fragments
         * unchanged.
         */
        override fun injectFirstFragment() {}

        override fun injectSecondFragment() {}

        override fun injectThirdFragment() {}

        override fun injectFourthFragment() {}

        override fun injectFifthFragment() {}

        override fun injectSixthFragment() {}

        override fun injectSeventhFragment() {}

        override fun injectEighthFragment() {}

        override fun injectNinthFragment() {}

        override fun injectTenthFragment() {}
    }

    /**
     * Only the context holder has a setter here; the other four modules always receive their
     * defaults in build() when the component is created through this builder.
     */
    class Builder internal constructor() {
        private var applicationContextModule: ContextHolder? = null
        private var httpClientModule: HttpClientModule? = null
        private var classBridge: ClassBridge? = null
        private var restApiModule: RestApiModule? = null
        private var activityModule: ActivityModule? = null

        /**
         * Example: Builder().applicationContextModule(holder).build() yields a component with a
         * new HttpClientModule, ClassBridge(3), RestApiModule and ActivityModule. Without a
         * holder, checkBuilderRequirement throws before anything is constructed.
         */
        fun build(): ApplicationComponent {
            ViewBindings.checkBuilderRequirement(applicationContextModule, ContextHolder::class.java)
            if (httpClientModule == null) {
                httpClientModule = HttpClientModule()
            }
            if (classBridge == null) {
                classBridge = ClassBridge(3)
            }
            if (restApiModule == null) {
                restApiModule = RestApiModule()
            }
            if (activityModule == null) {
                activityModule = ActivityModule()
            }
            // The !! operators cannot fail here: the holder was checked above and the other four
            // were filled in when they were null.
            return DaggerAppComponent(
                applicationContextModule!!,
                httpClientModule!!,
                classBridge!!,
                restApiModule!!,
                activityModule!!
            )
        }

        /**
         * Accepts null, but a null value makes build() throw, so the null is caught at build time
         * rather than here.
         */
        fun applicationContextModule(applicationContextModule: ContextHolder?): Builder {
            this.applicationContextModule = applicationContextModule
            return this
        }
    }
}
