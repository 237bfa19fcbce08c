/*
 * Runs a host and a guest RunningMeeting on one MeetingClients server and checks settings carried
 * by SettingsManager2. The host's title goes through sendMeetingTitle to the guest's meetingTitle.
 * Three guest setters then each produce an event that the server records. The received log is
 * cleared before the audio settings, so each awaitReceived can only match events from this part.
 */
package app.network

import android.app.Application
import app.call.media.Quality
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

/**
 * Meeting settings in the running meeting: the host's new title reaches the other attendee's
 * settings manager (lock and recording: app.meeting.di.MeetingLockAndRecordingTest); an attendee's denoise level, echo detection and (with the
 * audio bridge up) microphone volume go to the node.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MeetingSettingsOverSignallingTest {

    @Test
    fun titleReachesTheAttendeeAndAudioSettingsTheServer() {
        MeetingClients().use { clients ->
            val context = RuntimeEnvironment.getApplication()
            val host = RunningMeeting(clients, context, "settings-1", 1, "host")
            val guestMeeting = RunningMeeting(clients, context, "settings-1", 2)
            val guest = guestMeeting.manager<SettingsManager2>()
            val settings = host.manager<SettingsManager2>()
            // The microphone volume goes to the audio bridge once it is up.
            guestMeeting.awaitAudioBridge()

            // The guest's title is awaited, since it arrives only after the node relays it.
            runBlocking { settings.sendMeetingTitle("Weekly review") }
            guest.meetingTitle.await { it == "Weekly review" }

            clients.server.received.clear()
            // setBandwidthMode(Quality.HIGH) is the denoise setter here: the server expects
            // fs-denoise from attendee 2.
            guest.setBandwidthMode(Quality.HIGH)
            assertEquals("client-event:fs-denoise:2", clients.server.awaitReceived("client-event:fs-denoise"))
            // setScreenSharing(true) is what sends fs-echo-detection.
            guest.setScreenSharing(true)
            assertEquals("client-event:fs-echo-detection:2", clients.server.awaitReceived("client-event:fs-echo-detection"))
            // setParticipantCount(70) sends the microphone volume. The awaited prefix includes the
            // attendee id, so only attendee 2's volume event matches.
            guest.setParticipantCount(70)
            assertEquals("client-event:fs-set-mic-volume:2", clients.server.awaitReceived("client-event:fs-set-mic-volume:2"))
        }
    }
}
