/*
 * Checks that a text the host sends through its JoinRequestsManager reaches another client's
 * manager. Only the waiting client listens for participant events. The host's verifyPasscode call
 * must return true, and the waiting side's observeTitle must then give the same text.
 */
package attendee2

import collab.MeetingClients
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The host's message to the waiting room reaches the other client's join-requests manager. */
@RunWith(RobolectricTestRunner::class)
class JoinRequestsManagerTest {
    @Test
    fun hostMessageToWaitingRoomArrives() {
        MeetingClients().use { clients ->
            val host = JoinRequestsManager(clients.join("m1", 1, "host"))
            val waiting = JoinRequestsManager(clients.join("m1", 2))
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            waiting.onParticipantEvent(scope)
            runBlocking {
                // A fixed pause lets the waiting side's listener start before the host sends.
                Thread.sleep(500)
                assertTrue(host.verifyPasscode("The host will let you in shortly"))
                // Null titles are skipped, and the 15-second timeout turns a lost message into a
                // failure instead of a hang.
                val text = withTimeout(15_000) { waiting.observeTitle().filterNotNull().first() }
                assertEquals("The host will let you in shortly", text)
            }
            scope.cancel()
        }
    }
}
