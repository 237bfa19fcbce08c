package app.network

import am.webrtc.EglBase
import android.app.Application
import app.webrtc.RtcCallManager
import collab.MeetingClients
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import app.call.media.E2eeState
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** End-to-end encryption: an attendee's E2EE manager takes the salt the host's e2ee-enabled event carries. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class E2eeEnabledTest {

    @Test
    fun attendeeTakesTheSaltOfTheHostsE2eeEnabledEvent() {
        MeetingClients().use { clients ->
            val attendee = clients.join("e2ee-on", 2)
            val context: Application = RuntimeEnvironment.getApplication()
            val manager = E2eeManager(attendee, RtcCallManager(context, EglBase.create().eglBaseContext, "test"))
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            manager.onParticipantEvent(scope)
            try {
                val client = clients.server.meeting("e2ee-on").attendees.getValue(2L).client
                // The manager subscribes on its own scope, so the event is sent again until it is taken.
                val state = runBlocking {
                    withTimeout(15_000) {
                        var taken: E2eeState? = null
                        while (taken == null) {
                            clients.server.send(client, "e2ee-enabled", buildJsonObject {
                                put("attendantId", "1")
                                put("salt", "s4lt")
                            })
                            taken = withTimeoutOrNull(500) { manager.currentKey.first { it.salt != null } }
                        }
                        taken
                    }
                }
                assertEquals("s4lt", state.salt)
            } finally {
                scope.cancel()
            }
        }
    }
}
