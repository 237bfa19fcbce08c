/*
 * Starts a MeetingServer per test, builds a MeetingManager on its app connection and joins meeting
 * 555666 as host attendant 12. Once the Janus session id and the RUNNING state are seen, it calls
 * quitMeeting(true). It then checks the server's received messages in turn for end-meeting,
 * client-end and the destroy of that same session, and finally that the server's record of the
 * meeting is ended.
 */
package app.janus.meeting

import collab.appConnection
import collab.await
import app.call.media.NodeConnectionInfo
import app.janus.connection.MeetingState
import connection.AttendantLoginInfo
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.meeting.MeetingServer

/**
 * Ending a meeting as the host, through the meeting manager the meeting graph builds: it joins
 * with the node connection info, and quitMeeting(true) sends end-meeting, then client-end for the
 * host, and the Janus session is destroyed. The meeting server stand-in marks the meeting ended.
 */
@RunWith(RobolectricTestRunner::class)
class MeetingManagerEndTest {

    private lateinit var server: MeetingServer

    @Before
    fun setUp() {
        server = MeetingServer().start()
    }

    @After
    fun tearDown() {
        server.close()
    }

    @Test
    fun hostEndsMeeting() {
        val connection = server.appConnection()
        val manager = MeetingManager(Dispatchers.IO, connection, emptyList())

        manager.joinMeeting(
            NodeConnectionInfo(
                server.nodeUrl, "555666", true, false,
                AttendantLoginInfo(12, null, "Host", "host@example.org", null, "host", "token", true, false)
            )
        )
        // The value awaited from latencyFlow is the session id the destroy message below must
        // name.
        val sessionId = connection.latencyFlow.await { it != null }
        manager.conferenceState.await { it == MeetingState.RUNNING }

        manager.quitMeeting(true)

        // The trailing 12 in both client messages matches the attendant id given in the login
        // info.
        assertEquals("client-event:end-meeting:12", server.awaitReceived("client-event:end-meeting"))
        assertEquals("client-end:12", server.awaitReceived("client-end"))
        assertEquals("janus:destroy:$sessionId", server.awaitReceived("janus:destroy"))
        assertTrue(server.meetings["555666"]!!.ended)
    }
}
