/*
 * Drives the lobby path at the connection level, without a running meeting for the guest. The
 * host's JoinRequestsManager listens on a coroutine scope, and the meeting is locked. A second app
 * connection then runs handleSession with the guest's login info, including an e-mail. The host
 * sees one request carrying that e-mail while the guest stays INITIALIZING. Accepting it must turn
 * the guest RUNNING and leave the host's request set empty. The scope is cancelled at the end so
 * the listener and the guest session do not outlive the test.
 */
package attendee2

import collab.appConnection
import app.call.media.NodeConnectionInfo
import app.janus.connection.MeetingState
import collab.MeetingClients
import collab.await
import connection.AttendantLoginInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Waiting in the lobby of a locked meeting: the host's join-requests manager gets the request
 * (with the guest's e-mail), accepts it, and the guest's meeting turns running.
 */
@RunWith(RobolectricTestRunner::class)
class HostAdmitsJoinRequestTest {

    @Test
    fun hostAcceptsWaitingGuest() {
        MeetingClients().use { clients ->
            val host = JoinRequestsManager(clients.join("m3", 1, "host"))
            // SupervisorJob keeps one failing child, such as the guest session, from cancelling
            // the host's listener.
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            host.onParticipantEvent(scope)
            // A fixed pause lets the listener started above get going before the meeting is locked
            // and the guest connects.
            Thread.sleep(300)
            clients.server.meeting("m3").locked = true

            val guest = clients.server.appConnection()
            // handleSession is launched rather than awaited, so the test thread can go on to
            // answer the request while the guest's session runs.
            scope.launch {
                guest.handleSession(
                    NodeConnectionInfo(
                        clients.server.nodeUrl, "m3", false, false,
                        AttendantLoginInfo(2, null, "Guest", "guest@example.org", null, "attendee", "token", false, false)
                    )
                )
            }

            val request = host.observeJoinRequests().await { it.isNotEmpty() }.single()
            assertEquals("guest@example.org", request.email)
            // While its request is pending, the guest's connection has not moved past
            // INITIALIZING.
            assertEquals(MeetingState.INITIALIZING, guest.connectionState.value)

            runBlocking { host.joinBreakoutRoom(request.id!!, request.email) }
            guest.connectionState.await { it == MeetingState.RUNNING }
            // first() reads the current set; an accepted request must no longer be in it.
            assertEquals(emptySet<Any>(), runBlocking { host.observeJoinRequests().first() })
            scope.cancel()
        }
    }
}
