/*
 * Checks that the host's lock and recording actions, called on a MeetingViewModel from a component
 * built by joinComponent, reach the node and a second attendee. The host joins with the "host"
 * role as attendee 1, and the guest is a RunningMeeting as attendee 2 in the same meeting. Before
 * acting, the test waits for the guest's audio bridge and the host's attendee-list request, so
 * both sides have already asked for the meeting's state.
 */
package app.meeting.di

import android.app.Application
import app.meeting2.AttendantConnectionInfo
import app.network.SettingsManager2
import collab.MeetingClients
import collab.RunningMeeting
import collab.await
import collab.until
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The host's lock and recording actions as the meeting stage calls them on the meeting component's
 * MeetingViewModel (MediaOptionsViewModel.setLocked, the start/stop recording action): the lock
 * goes out as set-meeting-locked and the recording as toggle-recording; the node tells the other
 * attendee, and the host's own recording state follows recording-status.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MeetingLockAndRecordingTest {

    @Test
    fun hostLocksTheMeetingAndTogglesRecording() {
        MeetingClients().use { clients ->
            val context = RuntimeEnvironment.getApplication()
            val server = clients.server
            val (component, meeting) = joinComponent(server, context,
                AttendantConnectionInfo(
                    "lock-1", "1", "11", false, "Ann", "ann@example.org", null, "host", "token",
                    isTrusted = true, isExternal = false, attendConnectionInfo = null
                )
            )
            val host = component.meetingViewModel()
            val guest = RunningMeeting(clients, context, "lock-1", 2)
            // Both audio bridges up (the host then asks for the attendee list): each has asked the meeting's recording state.
            guest.awaitAudioBridge()
            // The host's attendee-list request, waited for up to 15 s, shows its join has gone
            // through before any action is sent.
            server.awaitReceived("client-event:attendee-list:1", 15_000)
            val guestSettings = guest.manager<SettingsManager2>()

            // In this view model setRecording(true) is the lock action: the next line expects
            // set-meeting-locked from attendee 1.
            runBlocking { host.setRecording(true) }
            assertEquals("client-event:set-meeting-locked:1", server.awaitReceived("client-event:set-meeting-locked"))
            // The guest's meetingLocked only turns true once the node relays the lock; the
            // server's own locked flag is checked after that.
            guestSettings.meetingLocked.await { it == true }
            assertTrue(server.meeting("lock-1").locked)

            // startScreenShare() is the recording toggle here. Each call sends toggle-recording,
            // so the second call below turns recording off again.
            runBlocking { host.startScreenShare() }
            assertEquals("client-event:toggle-recording:1", server.awaitReceived("client-event:toggle-recording"))
            guestSettings.layoutState.await { it.isRecording }
            // Polled with until, since the host's recording state changes only after the node
            // answers.
            assertTrue(until { host.isRecording() })

            runBlocking { host.startScreenShare() }
            guestSettings.layoutState.await { !it.isRecording }
            assertTrue(until { !host.isRecording() })
            // Ends the host's session before MeetingClients.use closes the clients and the server.
            meeting.quitMeeting(false)
        }
    }
}
