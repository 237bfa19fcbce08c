/*
 * Joins meeting 4242 as attendant 5 through a MeetingManager, then adds attendant 6 through
 * MeetingClients and watches roomState. After attendant 6's outgoing side is reset, the manager's
 * first non-null roomState must be SINGLE_USER. After attendant 7 joins, it must return to null.
 * The manager then quits and the scope is cancelled.
 */
package app.janus.meeting

import collab.appConnection
import app.call.media.NodeConnectionInfo
import app.janus.connection.MeetingState
import collab.MeetingClients
import collab.await
import connection.AttendantLoginInfo
import errors.LeaveReason
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The node's "only-one-web-attendee" reaches the meeting manager's leave reason: when the other
 * attendee leaves, the one left alone is told SINGLE_USER; when someone joins again it is cleared.
 */
@RunWith(RobolectricTestRunner::class)
class MeetingManagerLeaveReasonTest {

    @Test
    fun aloneInMeetingGivesSingleUserReason() {
        MeetingClients().use { clients ->
            val server = clients.server
            val connection = server.appConnection()
            val manager = MeetingManager(Dispatchers.IO, connection, emptyList())
            manager.joinMeeting(
                NodeConnectionInfo(
                    server.nodeUrl, "4242", false, false,
                    AttendantLoginInfo(5, null, "Five", "five@example.org", null, "attendee", "token", true, false)
                )
            )
            manager.conferenceState.await { it == MeetingState.RUNNING }
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            val other = clients.join("4242", 6)
            // The collector is started before resetOutgoing so the non-null value cannot slip
            // past; the 300 ms sleep gives it time to subscribe on the IO dispatcher.
            val reason = scope.async { manager.roomState.first { it != null } }
            Thread.sleep(300)

            // Resetting attendant 6's outgoing side stands for its leaving, which leaves attendant
            // 5 alone in the meeting.
            other.resetOutgoing()
            assertEquals(LeaveReason.SINGLE_USER, clients.await(reason))
            // The same pattern as above: subscribe first, wait, then trigger, so the return to
            // null is caught once attendant 7 joins.
            val cleared = scope.async { manager.roomState.first { it == null } }
            Thread.sleep(300)
            clients.join("4242", 7)
            assertEquals(null, clients.await(cleared))
            manager.quitMeeting(false)
            scope.cancel()
        }
    }
}
