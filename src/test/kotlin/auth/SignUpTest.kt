package auth

import android.app.Application
import android.os.Looper
import android.webkit.WebView
import kotlinx.coroutines.runBlocking
import net.evvotec.anymeeting.ui.features.signup.SignupViewModel
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.RestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignUpTest {
    private val server = RestServer()

    @Before
    fun setUp() {
        server.start()
    }

    @After
    fun tearDown() = server.stop()

    @Suppress("DEPRECATION")
    @Test
    fun signUpPageCreatesAUserThatCanSignIn() {
        val viewModel = SignupViewModel()
        val client = viewModel.authService
        assertEquals(server.baseUrl + "/signup", SignupViewModel.getSignupUrl())
        // Pages of the server stay in the web view, other sites are kept out of it.
        assertFalse(client.shouldOverrideUrlLoading(null as WebView?, SignupViewModel.getSignupUrl()))
        assertTrue(client.shouldOverrideUrlLoading(null as WebView?, "https://elsewhere.example/page"))

        // The form on the page is sent as the web view would; its redirect ends the sign-up.
        val http = OkHttpClient.Builder().followRedirects(false).build()
        // The form fields the sign-up page posts: name, e-mail and password.
        val form = FormBody.Builder().add("name", "Cleo Example").add("email", "cleo@example.com").add("password", "pw1").build()
        // Redirects are not followed, so the Location header ending the sign-up can be handed to
        // the client.
        val redirect = http.newCall(Request.Builder().url(SignupViewModel.getSignupUrl()).post(form).build()).execute()
            .use { it.header("Location")!! }
        assertTrue(client.shouldOverrideUrlLoading(null as WebView?, redirect))
        // Runs what the client posted on the main thread before hasError is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, viewModel.hasError.value)

        val graph = SignInGraph(RuntimeEnvironment.getApplication())
        // A null error means the password grant accepts the account the form created.
        assertNull(runBlocking { graph.loginInteractor.performLegacyLogin("cleo@example.com", "pw1") }.error)
    }
}
