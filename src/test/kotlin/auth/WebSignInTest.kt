/*
 * Checks the web login through SignInGraph.webSignIn for a user with no password. The login result
 * must name the account and carry the stored STS access token. The STS token must have a refresh
 * token, an API token must be stored, and the server must hold a session for the user.
 */
package auth

import android.accounts.AccountManager
import android.app.Application
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.RestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebSignInTest {
    private val server = RestServer()

    @Before
    fun setUp() {
        // No password and useAdSts on, so the user can only sign in on the web.
        server.start().addUser("bob@example.com", null, "Bob Example", useAdSts = true)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun singleSignOnTakesCodeAndStateFromTheRedirect() {
        val context = RuntimeEnvironment.getApplication()
        val graph = SignInGraph(context)

        val result = graph.webSignIn("bob@example.com")!!

        // "authAccount" and "authtoken" are the values of AccountManager.KEY_ACCOUNT_NAME and
        // KEY_AUTHTOKEN.
        assertEquals("Bob Example", result.getString("authAccount"))
        // The token in the result is the STS access token, the same one the store now holds.
        assertEquals(graph.tokenStorage.getToken("scope.sts")!!.accessToken, result.getString("authtoken"))
        assertEquals("Bob Example", AccountManager.get(context).getAccountsByType("net.serverdata.onlinemeeting").single().name)
        assertNotNull(graph.tokenStorage.getToken("scope.sts")!!.refreshToken)
        assertNotNull(graph.tokenStorage.getToken("scope.firebird"))
        // The token service is called with the app's client credentials (ClientIdAuthInterceptor).
        assertTrue(server.lastTokenServiceAuthorization!!.startsWith("Basic "))
        // The server must hold a session for this user after the code exchange.
        assertTrue(server.hasSession("bob@example.com"))
    }
}
