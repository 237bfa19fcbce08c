package auth

import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import stubs.server.RestServer

/**
 * One user of the REST stand-in on this machine, signed in to the app before each test through the
 * login screen's web login.
 */
class SignedInUser(val email: String, private val name: String) : ExternalResource() {
    val server = RestServer()
    lateinit var graph: SignInGraph
        private set

    override fun before() {
        // No password is set and useAdSts is on, so this user signs in through the web login.
        server.start().addUser(email, null, name, useAdSts = true)
        graph = SignInGraph(RuntimeEnvironment.getApplication())
        // A null login result fails the setup before the test body runs.
        checkNotNull(graph.webSignIn(email)) { "sign-in of $email failed" }
    }

    override fun after() = server.stop()
}
