/*
 * Starts a fresh MeetingServer before each test and joins SocketConnectionImpl instances to it
 * through handleSession on a shared IO scope. The test follows the connection's state flows with
 * await while reading, in order, what the server received. Each test causes a server-side event,
 * such as admission, a kick, a session expiry or a node drop, and checks how the connection
 * answers. tearDown cancels the scope before closing the server, so the sessions launched in join
 * are cancelled before the server goes away.
 */
package janus.socket

import collab.appConnection
import collab.await
import app.call.media.NodeConnectionInfo
import app.janus.connection.ConnectionState
import app.janus.connection.MeetingState
import app.janus.event.JanusEventDataId
import app.janus.signaling.CreateRequest
import belmevan.BelmeVanEvent
import connection.AttendantLoginInfo
import connection.AuthenticateCommand
import errors.MeetingException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import stubs.server.meeting.MeetingServer

/**
 * The meeting connection (SocketConnectionImpl over the node Socket.IO socket and the Janus
 * WebSocket, wired as the app's socket factories wire them) against the meeting server stand-in.
 * Plain JUnit: the engine needs no Android host, only org.json from android-all.
 */
class MeetingConnectionTest {

    private lateinit var server: MeetingServer
    /**
     * SupervisorJob keeps one failing handleSession from cancelling the other connections launched
     * in the same test.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Before
    fun setUp() {
        server = MeetingServer().start()
    }

    @After
    fun tearDown() {
        scope.cancel()
        server.close()
    }

    private fun connection(): SocketConnectionImpl {
        return server.appConnection()
    }

    private fun join(connection: SocketConnectionImpl, meeting: String, attendee: Long, type: String = "attendee") {
        // The attendee is joined as host only when type is "host"; the name and mail address in
        // the login info are built from the attendee id.
        val info = NodeConnectionInfo(
            server.nodeUrl, meeting, type == "host", false,
            AttendantLoginInfo(attendee, null, "User $attendee", "u$attendee@example.org", null, type, "token", true, false)
        )
        // handleSession is launched on the test scope, so join returns at once and the test
        // follows the session only through the connection's flows and the server's record.
        scope.launch { connection.handleSession(info) }
    }

    @Test
    fun connectsToMeetingAndKeepsJanusSessionAlive() {
        val connection = connection()
        join(connection, "100200300", 7)

        // awaitReceived waits for a received message that starts with the given text, and each
        // call takes the next one; the repeated waits in the later tests rely on this.
        assertEquals("authenticate:100200300:7", server.awaitReceived("authenticate"))
        connection.connectionState.await { it == MeetingState.RUNNING }
        assertEquals("client-event:initial-payload:7", server.awaitReceived("client-event:initial-payload"))
        // The media info names the server's Janus URL as the phone server.
        assertEquals(server.janusUrl, connection.mediaFlow.await { it != null }!!.phoneInfo.server)
        // latencyFlow carries the Janus session id and stays null until a session is created; the
        // server must know that id.
        val sessionId = connection.latencyFlow.await { it != null }!!
        assertNotNull(server.sessions[sessionId])
        connection.combinedState.await { it == ConnectionState.STARTED }
        // The keep-alive runs every 29 s on the session just created.
        assertEquals("janus:keepalive:$sessionId", server.awaitReceived("janus:keepalive", 35_000))
    }

    /**
     * A Janus request's reply is taken however late the request's own coroutines start (a loaded
     * machine): the reply's observer is listening before the request is sent.
     */
    @Test
    fun aJanusReplyIsTakenWhenTheRequestsCoroutinesStartLate() {
        val connection = connection()
        join(connection, "100200400", 7)
        // The test waits for the first session, so the create below goes over a Janus link that is
        // already up.
        connection.latencyFlow.await { it != null }
        val timer = java.util.concurrent.Executors.newSingleThreadScheduledExecutor()
        // Every coroutine dispatched here runs 300 ms later on the timer thread, so the request's
        // own coroutines start late.
        val late = object : kotlinx.coroutines.CoroutineDispatcher() {
            override fun dispatch(context: kotlin.coroutines.CoroutineContext, block: Runnable) {
                timer.schedule(block, 300, java.util.concurrent.TimeUnit.MILLISECONDS)
            }
        }
        try {
            // The outer 5 s limit bounds the test even if the 4 s request timeout does not end it;
            // first() takes the single reply.
            val created = runBlocking(late) { withTimeout(5_000) { connection.sendRequest(CreateRequest(), JanusEventDataId.serializer(), 4_000).first() } }
            // The id in the reply names a session that the server now holds.
            assertNotNull(server.sessions[created.data.id])
        } finally {
            // shutdownNow stops the timer thread even when the assertion fails.
            timer.shutdownNow()
        }
    }

    @Test
    fun waitsInLobbyUntilAdmittedAndEndsOnFatalAnswers() {
        // In a locked meeting a joining guest waits in the lobby: connectedFlag rises, but the
        // meeting state stays INITIALIZING until the guest is admitted.
        server.meeting("555").locked = true
        val guest = connection()
        join(guest, "555", 21)
        guest.connectedFlag.await { it }
        assertEquals(MeetingState.INITIALIZING, guest.connectionState.value)
        server.admit("555", 21)
        guest.connectionState.await { it == MeetingState.RUNNING }
        // After admission the meeting runs and connectedFlag falls again.
        guest.connectedFlag.await { !it }

        // Declined in the lobby: meeting locked (2). Each error's wait listens before its cause (the
        // events are not replayed).
        val declined = connection()
        // UNDISPATCHED runs the collector on this thread up to its first suspension, so first() is
        // already subscribed before join can produce the event.
        val declinedError = scope.async(start = CoroutineStart.UNDISPATCHED) { declined.notificationEvents.first() }
        join(declined, "555", 22)
        declined.connectedFlag.await { it }
        server.decline("555", 22)
        // The timeout keeps a missing event from blocking the test; errorType is read from the
        // first notification event.
        assertEquals(2, runBlocking { withTimeout(15_000) { declinedError.await() } }.errorType)
        // A decline ends the connection in the ERROR meeting state.
        declined.connectionState.await { it == MeetingState.ERROR }

        // The same attendee twice: user already exists (5).
        val twin = connection()
        val twinError = scope.async(start = CoroutineStart.UNDISPATCHED) { twin.notificationEvents.first() }
        join(twin, "555", 21)
        assertEquals(5, runBlocking { withTimeout(15_000) { twinError.await() } }.errorType)

        // Kicked by the host: code 3.
        val kicked = scope.async(start = CoroutineStart.UNDISPATCHED) { guest.notificationEvents.first() }
        server.kick("555", 21)
        assertEquals(3, runBlocking { withTimeout(15_000) { kicked.await() } }.errorType)
        guest.connectionState.await { it == MeetingState.ERROR }
    }

    @Test
    fun reconnectsJanusAfterTimeoutAndNodeAfterDrop() {
        val connection = connection()
        join(connection, "777", 9)
        // first is the session id from before the expiry.
        val first = connection.latencyFlow.await { it != null }!!

        // Janus reports the session timed out: a new session is created on a new link.
        server.expireSession(first)
        // The predicate skips the old id, so this waits for a replacement session instead of
        // returning the current one.
        val second = connection.latencyFlow.await { it != null && it != first }!!
        assertNotNull(server.sessions[second])

        // The node link drops: after the backoff the node socket reconnects and authenticates again.
        server.awaitReceived("authenticate")
        server.dropNode("777", 9)
        // controlState goes to ERROR on the drop and back to STARTED after authenticating again,
        // and then the meeting runs again.
        connection.controlState.await { it == ConnectionState.ERROR }
        assertEquals("authenticate:777:9", server.awaitReceived("authenticate"))
        connection.controlState.await { it == ConnectionState.STARTED }
        connection.connectionState.await { it == MeetingState.RUNNING }
    }

    @Test
    fun leavesMeetingAndDestroysJanusSession() {
        val connection = connection()
        join(connection, "888", 11)
        val sessionId = connection.latencyFlow.await { it != null }!!
        connection.connectionState.await { it == MeetingState.RUNNING }

        // Leaving as the meeting manager does: client-end for this attendee, then the reset.
        connection.dispatchMessage(AuthenticateCommand(connection.getCurrentSession()!!.attendantId))
        assertEquals("client-end:11", server.awaitReceived("client-end"))
        // resetOutgoing leads to the Janus session being destroyed and the control link going
        // idle.
        connection.resetOutgoing()
        assertEquals("janus:destroy:$sessionId", server.awaitReceived("janus:destroy"))
        connection.controlState.await { it == ConnectionState.IDLE }
        assertEquals(null, server.sessions[sessionId])
        // The meeting itself stays on the server, with no attendees left in it.
        assertNotEquals(null, server.meetings["888"])
        assertEquals(0, server.meetings["888"]!!.attendees.size)
    }

    /**
     * A telemetry event sent while the BelmeVan link is down is kept for a resend: a resend while
     * the link is still down returns and keeps it, and it goes out once the link is back.
     */
    @Test
    fun anEventKeptWhileTheBelmeVanLinkIsDownGoesOutWhenItIsBack() {
        val connection = connection()
        join(connection, "999", 12)
        // pluginState must reach STARTED before the telemetry socket is taken, so the disconnect
        // below acts on a link that was up.
        connection.pluginState.await { it == ConnectionState.STARTED }
        val belmeVan = connection.getBelmeVanSocket()
        belmeVan.disconnect()

        val event = BelmeVanEvent(env = "test", text = "kept while down", items = listOf("key"), session = "s", time = 1L)
        // With the link down and retryOnError set, the collect returns without error and the event
        // is kept.
        runBlocking { connection.sendRequestWithoutResponse(event, retryOnError = true).collect() }
        // The resend runs on Dispatchers.IO under a 5 s limit, so a resend that blocked on the
        // down link would fail the test instead of hanging it.
        runBlocking { withTimeout(5_000) { withContext(Dispatchers.IO) { connection.resendUndelivered(belmeVan) } } }

        // dispatchUrl points the telemetry socket at an address on the server's Janus URL; once
        // connected, the kept event goes out and the server records it with its text.
        belmeVan.dispatchUrl(server.janusUrl + "/8188")
        assertEquals("belmevan:kept while down", server.awaitReceived("belmevan:"))
    }
}
