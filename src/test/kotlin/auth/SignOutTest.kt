package auth

import android.app.Application
import domain.interactors.AuthInteractor
import kotlinx.coroutines.runBlocking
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
import org.robolectric.annotation.Config
import stubs.server.RestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignOutTest {
    private val server = RestServer()

    @Before
    fun setUp() {
        server.start().addUser("bob@example.com", null, "Bob Example", useAdSts = true)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun signOutRemovesTheAccountAndEndsTheServerSession() {
        val graph = SignInGraph(RuntimeEnvironment.getApplication())
        assertNull(graph.webSignIn("bob@example.com").error)
        val session = AuthInteractor(graph.accountProvider, graph.authService)
        assertTrue(session.hasActiveAccount())

        runBlocking { session.performLogout() }

        assertFalse(session.hasActiveAccount())
        assertNull(graph.accountProvider.getToken())
        // The server side logout runs detached: wait for revocation and end of session.
        val deadline = System.currentTimeMillis() + 10_000
        while (!server.requests.contains("GET /connect/endsession") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        assertTrue(server.requests.contains("POST /connect/revocation"))
        assertTrue(server.requests.contains("GET /connect/endsession"))
        assertFalse(server.hasSession("bob@example.com"))
        assertEquals(null, graph.userPrefs.getString("USER_INFO"))
    }
}
