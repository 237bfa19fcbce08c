/*
 * Checks the token renewal behind the host API for a user the rule has signed in. A revoked API
 * token makes /api/host answer 401 once, and the call must fetch a new token from /ststoken and
 * repeat. With the STS and API tokens both invalidated, the STS token must first be renewed at
 * /connect/token.
 */
package auth

import android.app.Application
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TokenRefreshTest {
    @get:Rule
    val user = SignedInUser("bob@example.com", "Bob Example")

    @Test
    fun anApiAnswering401GetsAFreshTokenAndIsCalledAgain() {
        val graph = user.graph
        val server = user.server
        val oldApiToken = graph.tokenStorage.getToken("scope.firebird")!!.accessToken

        // The server no longer knows the API token: /api/host answers 401 once.
        server.revokeApiTokens()
        server.requests.clear()
        // Goes through the host API's token interceptor, so the renewal happens inside this one
        // call.
        val info = runBlocking { graph.firebirdHostApi.getUserInfo() }

        assertEquals("bob@example.com", info.email)
        // The exact order: the first call fails, one token fetch follows, then a single retry that
        // succeeds.
        assertEquals(listOf("GET /api/host", "POST /ststoken", "GET /api/host"), server.requests.toList())
        // The retried call used a new API token, and that token replaced the old one in the store.
        assertTrue(graph.tokenStorage.getToken("scope.firebird")!!.accessToken != oldApiToken)

        // An expired STS token is renewed with its refresh token before the API token is fetched.
        graph.tokenStorage.invalidateToken("scope.sts")
        graph.tokenStorage.invalidateToken("scope.firebird")
        server.requests.clear()
        runBlocking { graph.firebirdHostApi.getUserInfo() }
        // Three requests with no failing first call: STS refresh, then a new API token, then the
        // API call itself.
        assertEquals(listOf("POST /connect/token", "POST /ststoken", "GET /api/host"), server.requests.toList())
    }
}
