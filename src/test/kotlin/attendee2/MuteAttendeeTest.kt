package attendee2

import am.webrtc.EglBase
import android.app.Application
import app.webrtc.RtcCallManager
import collab.MeetingClients
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Host action: the host's attendee manager asks the meeting server to mute an attendee (set-attendee-audio). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MuteAttendeeTest {

    @Test
    fun hostMutesAnAttendee() {
        MeetingClients().use { clients ->
            val host = clients.join("mute-one", 1, "host")
            clients.join("mute-one", 2)
            val context: Application = RuntimeEnvironment.getApplication()
            val manager = AttendeeManager(host, RtcCallManager(context, EglBase.create().eglBaseContext, "test"))

            runBlocking { withTimeout(15_000) { manager.muteAttendee("2") } }

            assertNotNull(clients.server.awaitReceived("client-event:set-attendee-audio:1"))
        }
    }
}
