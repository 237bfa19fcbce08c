package auth

import android.accounts.AccountManager
import android.app.Application
import android.os.Looper
import app.text2.ResourceText
import app.util.reflect.ClassBridge
import net.evvotec.anymeeting.ui.features.login.LoginViewModel
import net.serverdata.newmeeting.R
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.HttpException
import stubs.server.RestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PasswordSignInTest {
    private val server = RestServer()

    @Before
    fun setUp() {
        server.start().addUser("ann@example.com", "secret", "Ann Example")
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The e-mail step of the login screen, then the password grant of the login interactor. This
     * build's screen sends every e-mail to the token service's page (BuildConfig's
     * IS_LEGACY_LOGIN_SUPPORTED is off, see WebSignInTest); builds with it on ask for the password.
     */
    @Test
    fun signInWithEmailAndPasswordCreatesTheAccount() {
        val context = RuntimeEnvironment.getApplication()
        val graph = SignInGraph(context)

        // An empty e-mail field on the login screen shows the code's error.
        val loginViewModel = LoginViewModel(graph.loginInteractor, ClassBridge(7))
        // Two spaces count as empty: the assertion below expects validation_email_empty, not the
        // invalid-address error.
        loginViewModel.setEmail("  ")
        loginViewModel.onContinueButtonClick()
        // The error event is posted on the main looper and is only there after it runs.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.string.validation_email_empty, (loginViewModel.emailErrorEvent.value!!.peekContent() as ResourceText).id)

        val wrong = runBlocking { graph.loginInteractor.performLegacyLogin("ann@example.com", "nope") }
        assertTrue((wrong.error as HttpException).code() == 400)
        // A failed grant must not leave an account behind.
        assertEquals(0, AccountManager.get(context).getAccountsByType("net.serverdata.onlinemeeting").size)

        val result = runBlocking { graph.loginInteractor.performLegacyLogin("ann@example.com", "secret") }

        assertNull(result.error)
        assertEquals("Ann Example", result.data!!.accountName)
        // The grant returns the "scope.firebird" token, which is the key the token store files it
        // under below.
        assertEquals("scope.firebird", result.data!!.tokenType)
        val account = AccountManager.get(context).getAccountsByType("net.serverdata.onlinemeeting").single()
        assertEquals("Ann Example", account.name)
        // The stored access token must be the very token the login returned.
        assertEquals(result.data!!.token, graph.tokenStorage.getToken("scope.firebird")!!.accessToken)
        assertTrue(graph.loginInteractor.isLoggedIn)
    }
}
