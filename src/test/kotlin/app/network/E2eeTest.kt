package app.network

import android.app.Application
import collab.MeetingClients
import collab.RunningMeeting
import collab.await
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * End-to-end encryption in the running meeting: the host enables it with a passphrase, the attendee
 * gets the salt, and only the same passphrase (its hash compared by the node) becomes the
 * attendee's key, and the key its media is encrypted with; disabling drops the salt.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class E2eeTest {

    @Test
    fun attendeeTakesTheHostsPassphraseOnlyWhenItMatches() {
        MeetingClients().use { clients ->
            val context = RuntimeEnvironment.getApplication()
            val host = RunningMeeting(clients, context, "e2ee-1", 1, "host").manager<E2eeManager>()
            // The guest's join has settled (its audio bridge is up) before the host turns encryption on.
            val guest = RunningMeeting(clients, context, "e2ee-1", 2).apply { awaitAudioBridge() }.manager<E2eeManager>()

            runBlocking { host.enableE2ee("open sesame", "s4lt") }
            assertEquals("open sesame", host.currentKey.await { it.key != null }.key)
            guest.currentKey.await { it.salt == "s4lt" }

            // A wrong passphrase: the node's compare fails and the attendee keeps no key.
            runBlocking { withTimeoutOrNull(3_000) { runCatching { guest.setE2eeKey("guess") } } }
            assertNull(runBlocking { guest.currentKey.first() }.key)

            runBlocking { guest.setE2eeKey("open sesame") }
            assertEquals("open sesame", guest.currentKey.await { it.key != null }.key)
            assertTrue(guest.crypto.isTokenSet())

            runBlocking { host.disableE2ee() }
            guest.currentKey.await { it.salt == null }
        }
    }
}
