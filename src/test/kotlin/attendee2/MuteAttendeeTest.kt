/*
 * Runs the host's mute action on a running two-client meeting. The host first sees attendee 2
 * unmuted, then calls muteAttendee on it. It then waits for its own list to show attendee 2 with
 * isSelfMuted set.
 */
package attendee2

import android.app.Application
import collab.MeetingClients
import collab.RunningMeeting
import collab.await
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Host action in the running meeting: the host mutes an attendee (set-attendee-audio) and the
 * attendee lists show that attendee muted (audio-updated).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MuteAttendeeTest {

    @Test
    fun hostMutesAnAttendee() {
        MeetingClients().use { clients ->
            val context = RuntimeEnvironment.getApplication()
            val host = RunningMeeting(clients, context, "mute-one", 1, "host")
            RunningMeeting(clients, context, "mute-one", 2)
            // The host's attendee list (add-attendee) names attendee 2, unmuted.
            val seen = host.manager<AttendeeManager>()
            // Waiting for attendee 2 unmuted first makes sure the later change comes from the
            // mute, not from the attendee's starting state.
            seen.observeAttendees().await { list -> list.any { it.attendantId == "2" && !it.isSelfMuted } }
            runBlocking { seen.muteAttendee("2") }
            // The same list must now show attendee 2 muted; await blocks until the update arrives.
            seen.observeAttendees().await { list -> list.any { it.attendantId == "2" && it.isSelfMuted } }
        }
    }
}
