/*
 * Builds the sign-in objects the tests need from the app's own DI modules. One Gson and one
 * service generator are built over an OkHttp client and a meeting config read from "PREF_DEBUG"
 * preferences. The STS, API, calendar and host APIs come from that generator, with tokens kept in
 * an AccountTokenStore over AccountManager. The calendar and host APIs go through an interceptor
 * backed by RefreshTokenRepository. webSignIn runs the login screen's web login against that
 * graph, and the tests read tokens and accounts back from the same store.
 */
package auth

import collab.waitOnMain
import android.accounts.AccountManager
import android.content.Context
import android.webkit.WebView
import android.os.Bundle
import app.util.reflect.ClassBridge
import net.evvotec.anymeeting.ui.features.login.LoginViewModel
import okhttp3.OkHttpClient
import okhttp3.Request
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
    /**
     * A single Gson is shared by the JSON converter and every PrefsStorage built here.
     */
    private val gson = restApiModule.provideGson()
    /**
     * Every API below comes from this one generator, so they all use the same OkHttp client and
     * base address.
     */
    private val generator = restApiModule.provideRestApiServiceGenerator(
        restApiModule.provideRetrofitBuilder(restApiModule.provideConverterFactory(gson)),
        httpClientModule.provideOkHttpClient(httpClientModule.provideCleanOkHttpClientBuilder(), context),
        restApiModule.provideMeetingConfig(PrefsStorage(context, gson, "PREF_DEBUG"))
    )
    /**
     * Only the token service gets the client-id interceptor; WebSignInTest checks its Basic
     * authorization.
     */
    val stsApi = restApiModule.provideStsApi(generator, restApiModule.provideClientIdAuthInterceptor())
    val firebirdApi = restApiModule.provideFirebirdApi(generator)
    val accountManager: AccountManager = AccountManager.get(context)
    /**
     * Tokens are kept with the accounts in AccountManager, so any graph on the same context sees
     * what an earlier one stored.
     */
    val tokenStorage = AccountTokenStore(accountManager, AuthTokenMapper())
    /**
     * Renews API tokens from the STS token, and the STS token from its refresh token, saving both
     * in tokenStorage.
     */
    val refreshTokenRepository = RefreshTokenRepository(firebirdApi, stsApi, tokenStorage, AuthTokenMapper())
    /**
     * Requests through this interceptor get their token from refreshTokenRepository;
     * TokenRefreshTest relies on its retry after a 401.
     */
    private val apiTokenInterceptor = restApiModule.provideApiTokenAuthenticationInterceptor(refreshTokenRepository)
    val calendarApi = restApiModule.provideCalendarApi(generator, apiTokenInterceptor)
    val firebirdHostApi = restApiModule.provideFirebirdHostApi(generator, apiTokenInterceptor)
    val userPrefs = PrefsStorage(context, gson, "PREF_USER")
    val meetingPrefs = PrefsStorage(context, gson, "PREF_MEETING")
    val authService = AuthRepositoryImpl(stsApi, calendarApi, firebirdApi, firebirdHostApi, userPrefs, meetingPrefs, AuthTokenMapper())
    val accountProvider = AccountRepositoryImpl(accountManager, tokenStorage, AuthTokenMapper())
    /**
     * A getter, so each access builds a new LoginInteractorImpl over the same authService and
     * accountProvider.
     */
    val loginInteractor get() = LoginInteractorImpl(authService, accountProvider)

    /**
     * The web (single sign-on) login as the login screen runs it: the e-mail is entered, the screen
     * gets the authorize page for its web view, and the page's redirect reaches the screen's login
     * web client, whose code and state finish the login. Returns the screen's login result.
     */
    @Suppress("DEPRECATION")
    fun webSignIn(email: String): Bundle? {
        val login = LoginViewModel(loginInteractor, ClassBridge(7))
        // Without an observer on loginBundle the code exchange does not run and the wait below
        // never ends.
        login.loginBundle.observeForever { }
        var page: String? = null
        login.emailTextEvent.observeForever { page = it?.peekContent() }
        login.setEmail(email)
        login.onContinueButtonClick()
        waitOnMain { page != null }
        // The authorize page's redirect is read rather than followed; a missing Location header
        // gives null, which the check below rejects.
        val redirect = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(page!!).build()).execute()
            .use { it.header("Location") }
        // The screen's web client must take the redirect; otherwise the check fails with the
        // redirect in its message.
        check(login.tokenSource.shouldOverrideUrlLoading(null as WebView?, redirect)) { "redirect $redirect not intercepted" }
        waitOnMain { login.loginBundle.value != null }
        // This is non-null here, because the wait above only returns once loginBundle has a value.
        return login.loginBundle.value
    }
}
