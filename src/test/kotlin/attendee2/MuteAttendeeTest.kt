package attendee2

import android.app.Application
import collab.MeetingClients
import collab.RunningMeeting
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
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
            runBlocking {
                withTimeout(15_000) {
                    seen.observeAttendees().first { list -> list.any { it.attendantId == "2" && !it.isSelfMuted } }
                }
                seen.muteAttendee("2")
                withTimeout(15_000) {
                    seen.observeAttendees().first { list -> list.any { it.attendantId == "2" && it.isSelfMuted } }
                }
            }
        }
    }
}
