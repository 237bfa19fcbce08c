/*
 * Runs the host's two actions against a second client in a locked meeting. The host's
 * JoinRequestsManager sees the guest's request and accepts it with the request's id and e-mail,
 * and only then does the guest's meeting run. The host's AttendeeManager then removes attendee 2
 * through updateAttendee, and the server must log the kick event.
 */
package attendee2

import android.app.Application
import collab.MeetingClients
import collab.RunningMeeting
import collab.await
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Host actions in the running meeting: admitting a waiting attendee's join request, and kicking an attendee. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HostActionsTest {

    @Test
    fun hostAdmitsAJoinRequestAndKicksTheAttendee() {
        MeetingClients().use { clients ->
            val context = RuntimeEnvironment.getApplication()
            val host = RunningMeeting(clients, context, "host-1", 1, "host")
            // The meeting is locked before the guest connects, so the guest is held as a join
            // request instead of entering.
            clients.server.meeting("host-1").locked = true
            // awaitRunning is off because this guest cannot run until the host accepts it further
            // down.
            val guest = RunningMeeting(clients, context, "host-1", 2, awaitRunning = false)

            val requests = host.manager<JoinRequestsManager>()
            // single() fails the test if more than one request is waiting.
            val request = requests.observeJoinRequests().await { it.isNotEmpty() }.single()
            assertEquals("User 2", request.name)
            runBlocking { requests.joinBreakoutRoom(request.id!!, request.email) }
            guest.awaitRunning()

            val attendees = host.manager<AttendeeManager>()
            attendees.observeAttendees().await { list -> list.any { it.attendantId == "2" } }
            // After this call the test waits for attendee 2 to leave the host's list, then
            // requires the server to have received exactly "client-event:kick-attendee:1".
            runBlocking { attendees.updateAttendee("2") }
            attendees.observeAttendees().await { list -> list.none { it.attendantId == "2" } }
            assertEquals("client-event:kick-attendee:1", clients.server.awaitReceived("client-event:kick-attendee"))
        }
    }
}
