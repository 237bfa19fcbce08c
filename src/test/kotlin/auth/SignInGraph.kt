package auth

import android.accounts.AccountManager
import android.content.Context
import android.os.Looper
import android.webkit.WebView
import app.auth.LoginResult
import app.auth.Result
import app.login.LoginInterceptorWebClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Shadows.shadowOf
import app.auth2.AccountTokenStore
import app.meeting.info.ProfileInteractor
import auth.repository.AccountRepositoryImpl
import auth.repository.AuthRepositoryImpl
import auth.repository.RefreshTokenRepository
import auth.token.AuthTokenMapper
import domain.CalendarApiRepository
import domain.MeetingApiRepository
import domain.login.LoginInteractorImpl
import net.evvotec.anymeeting.common.data.cache.PrefsStorage
import net.evvotec.anymeeting.di.application.api.HttpClientModule
import net.evvotec.anymeeting.di.application.api.RestApiModule

/**
 * The sign-in part of the application graph, built from the same modules and in the same way as
 * DaggerAppComponent builds it.
 */
class SignInGraph(context: Context) {
    private val restApiModule = RestApiModule()
    private val httpClientModule = HttpClientModule()
    private val gson = restApiModule.provideGson()
    private val generator = restApiModule.provideRestApiServiceGenerator(
        restApiModule.provideRetrofitBuilder(restApiModule.provideConverterFactory(gson)),
        httpClientModule.provideOkHttpClient(httpClientModule.provideCleanOkHttpClientBuilder(), context),
        restApiModule.provideMeetingConfig(PrefsStorage(context, gson, "PREF_DEBUG"))
    )
    val stsApi = restApiModule.provideStsApi(generator, restApiModule.provideClientIdAuthInterceptor())
    val firebirdApi = restApiModule.provideFirebirdApi(generator)
    val accountManager: AccountManager = AccountManager.get(context)
    val tokenStorage = AccountTokenStore(accountManager, AuthTokenMapper())
    val refreshTokenRepository = RefreshTokenRepository(firebirdApi, stsApi, tokenStorage, AuthTokenMapper())
    private val apiTokenInterceptor = restApiModule.provideApiTokenAuthenticationInterceptor(refreshTokenRepository)
    val calendarApi = restApiModule.provideCalendarApi(generator, apiTokenInterceptor)
    val firebirdHostApi = restApiModule.provideFirebirdHostApi(generator, apiTokenInterceptor)
    val userPrefs = PrefsStorage(context, gson, "PREF_USER")
    val meetingPrefs = PrefsStorage(context, gson, "PREF_MEETING")
    val authService = AuthRepositoryImpl(stsApi, calendarApi, firebirdApi, firebirdHostApi, userPrefs, meetingPrefs, AuthTokenMapper())
    val accountProvider = AccountRepositoryImpl(accountManager, tokenStorage, AuthTokenMapper())
    val loginInteractor get() = LoginInteractorImpl(authService, accountProvider)

    /**
     * The web (single sign-on) login as the login screen runs it: the authorize page is opened, its
     * redirect reaches the login web client, whose code and state finish the login.
     */
    @Suppress("DEPRECATION")
    fun webSignIn(email: String): Result<LoginResult> {
        val interactor = loginInteractor
        val webClient = LoginInterceptorWebClient(interactor.stsRedirectUrl, CoroutineScope(Dispatchers.Unconfined))
        var codeResult: Result<LoginInterceptorWebClient.AuthCodeData>? = null
        webClient.authResult.observeForever { codeResult = it }
        val authorizeUrl = runBlocking { interactor.getLoginUrl(email) }
        val redirect = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(authorizeUrl).build()).execute()
            .use { it.header("Location") }
        val intercepted = webClient.shouldOverrideUrlLoading(null as WebView?, redirect)
        shadowOf(Looper.getMainLooper()).idle()
        check(intercepted) { "redirect $redirect not intercepted" }
        val code = codeResult?.data ?: return Result(error = codeResult?.error ?: IllegalStateException("no code"))
        return runBlocking { interactor.performStsLogin(code.code, code.state) }
    }
}
