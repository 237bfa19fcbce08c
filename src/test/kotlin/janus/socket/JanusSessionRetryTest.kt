/*
 * Counts the Janus create requests that a joined connection sends when the server refuses the
 * first one, and checks that the server holds the session the retry made.
 */
package janus.socket

import collab.MeetingClients
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Janus refuses the first session: the connection does not give up, it reconnects the Janus link
 * after the backoff and creates the session again.
 */
@RunWith(RobolectricTestRunner::class)
class JanusSessionRetryTest {

    @Test
    fun refusedSessionIsCreatedAgain() {
        MeetingClients().use { clients ->
            clients.server.refusedCreates.set(1)
            val connection = clients.join("31337", 3)

            // latencyFlow holds the Janus session id once a session exists; the 40 s limit leaves
            // room for the reconnect backoff.
            val sessionId = runBlocking { withTimeout(40_000) { connection.latencyFlow.first { it != null } } }!!
            // Two creates are read in turn: the refused one and the retry.
            assertEquals("janus:create", clients.server.awaitReceived("janus:create"))
            assertEquals("janus:create", clients.server.awaitReceived("janus:create"))
            assertNotNull(clients.server.sessions[sessionId])
        }
    }
}
