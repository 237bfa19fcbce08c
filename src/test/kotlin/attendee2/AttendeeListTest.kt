package attendee2

import android.app.Application
import collab.MeetingClients
import collab.RunningMeeting
import collab.await
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The attendee list kept live in the running meeting: the attendee list the node gives once the
 * audio bridge is up, then the attendees the node adds and removes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AttendeeListTest {

    /**
     * Waits on the observed list until its set of attendant ids equals ids exactly, so an extra or
     * a missing attendee keeps it waiting.
     */
    private fun AttendeeManager.awaitIds(ids: Set<String>) =
        observeAttendees().await { list -> list.map { it.attendantId }.toSet() == ids }

    @Test
    fun attendeeListFollowsJoinsAndLeaves() {
        MeetingClients().use { clients ->
            val context = RuntimeEnvironment.getApplication()
            val host = RunningMeeting(clients, context, "list-1", 1, "host")
            val guest = RunningMeeting(clients, context, "list-1", 2)
            // Each asks the node for the attendee list once its audio bridge is up.
            guest.manager<AttendeeManager>().awaitIds(setOf("1", "2"))
            host.manager<AttendeeManager>().awaitIds(setOf("1", "2"))
            RunningMeeting(clients, context, "list-1", 3)
            guest.manager<AttendeeManager>().awaitIds(setOf("1", "2", "3"))

            // The server drops the third client's node, and the guest's list must fall back to
            // exactly ids 1 and 2.
            clients.server.dropNode("list-1", 3)
            guest.manager<AttendeeManager>().awaitIds(setOf("1", "2"))
        }
    }
}
