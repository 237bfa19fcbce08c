/*
 * Runs a host meeting and an attendee meeting for the same code on the shared MeetingClients
 * server, each with its own NotesManager. Both wait for their audio bridge first, so their startup
 * choices are already sent and the host's later HOST_ONLY choice is the last one, which must reach
 * the attendee's stateFlow. The use block closes the clients even if the wait fails.
 */
package janus.notes

import android.app.Application
import collab.MeetingClients
import collab.RunningMeeting
import collab.await
import kotlinx.coroutines.runBlocking
import notes.NotesRecipient
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Notes in the running meeting: the host makes the notes host-only and the attendee's notes state follows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotesRecipientsTest {

    @Test
    fun hostOnlyNotesReachTheAttendee() {
        MeetingClients().use { clients ->
            val context = RuntimeEnvironment.getApplication()
            val hostMeeting = RunningMeeting(clients, context, "notes-1", 1, "host")
            val guestMeeting = RunningMeeting(clients, context, "notes-1", 2)
            // Each meeting sends its own recipients choice when its session starts; the host chooses after that.
            listOf(hostMeeting, guestMeeting).forEach { it.awaitAudioBridge() }
            val host = hostMeeting.manager<NotesManager>()
            val guest = guestMeeting.manager<NotesManager>()

            // runBlocking holds the test thread until applyState has returned, and only then is
            // the attendee's state watched.
            runBlocking { host.applyState(NotesRecipient.HOST_ONLY) }

            guest.stateFlow.await { it == NotesRecipient.HOST_ONLY }
        }
    }
}
