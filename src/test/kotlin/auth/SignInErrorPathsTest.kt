/*
 * Covers two ways sign-in can fail, each with a user the SignedInUser rule has already signed in.
 * On the login screen, an address without "@" must raise the invalid-address error. A redirect
 * taken after the server stopped must raise the no-internet error. For tokens, a refresh token
 * spent elsewhere makes the next API token refresh throw StsAuthException and drop the stored STS
 * token.
 */
package auth

import collab.waitOnMain
import android.app.Application
import android.webkit.WebView
import app.util.reflect.ClassBridge
import kotlinx.coroutines.runBlocking
import net.evvotec.anymeeting.common.data.model.auth.StsAuthException
import net.evvotec.anymeeting.ui.features.login.LoginViewModel
import net.serverdata.newmeeting.R
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The error paths sign-in rests on: what the login screen shows, and a session the server ended. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignInErrorPathsTest {
    @get:Rule
    val user = SignedInUser("bob@example.com", "Bob Example")

    @Test
    fun theLoginScreenTellsABadAddressFromALostConnection() {
        val login = LoginViewModel(user.graph.loginInteractor, ClassBridge(7))
        // The screen observes the login result, which is what runs the code exchange.
        login.loginBundle.observeForever { }
        var page: String? = null
        // Records the authorize page URL the screen would load in its web view.
        login.emailTextEvent.observeForever { page = it?.peekContent() }

        // "bob.example.com" has no "@", and the screen must raise the invalid-address error.
        login.setEmail("bob.example.com")
        login.onContinueButtonClick()
        waitOnMain { login.emailErrorEvent.value != null }
        assertEquals(R.string.validation_email_invalid, login.emailErrorEvent.value!!.peekContent().id)

        // The server goes away between its sign-in page and the code exchange.
        login.setEmail("bob@example.com")
        login.onContinueButtonClick()
        waitOnMain { page != null }
        // The redirect is read while the server is still up; only the code exchange that follows
        // meets the stopped server.
        val redirect = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(page!!).build()).execute().use { it.header("Location")!! }
        user.server.stop()
        @Suppress("DEPRECATION")
        assertTrue(login.tokenSource.shouldOverrideUrlLoading(null as WebView?, redirect))
        waitOnMain { login.networkErrorEvent.value != null }
        // A lost connection must map to error_no_internet, not to a sign-in error.
        assertEquals(R.string.error_no_internet, login.networkErrorEvent.value!!.peekContent().id)
    }

    @Test
    fun aSessionTheServerEndedIsDroppedOnTheNextRefresh() {
        val graph = user.graph
        // The refresh token is spent elsewhere (the stand-in takes each one once).
        val refresh = graph.tokenStorage.getToken("scope.sts")!!.refreshToken!!
        // The refresh token is used directly through stsApi, so the one the store holds is no
        // longer valid.
        runBlocking { graph.stsApi.refreshToken("refresh_token", refresh, "serverdata://ststoken", "openid offline_access") }
        graph.tokenStorage.invalidateToken("scope.sts")
        // With both tokens invalidated, the next API token fetch has to renew the STS token with
        // the spent refresh token.
        graph.tokenStorage.invalidateToken("scope.firebird")

        val failure = runCatching { graph.refreshTokenRepository.getRefreshedApiToken("scope.firebird") }.exceptionOrNull()

        assertTrue(failure is StsAuthException)
        // After the failure the STS token must be gone from the store, not just left invalid.
        assertNull(graph.tokenStorage.getToken("scope.sts"))
    }
}
