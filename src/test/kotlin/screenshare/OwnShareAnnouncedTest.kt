/*
 * Starts one attendee's running meeting, waits for its audio bridge, and starts screen sharing
 * through its screen-share-out manager. The test passes when the meeting server receives the
 * toggle-content-init client event for attendee 1 within 15 s.
 */
package screenshare

import android.app.Application
import android.content.Intent
import app.media.projection.MediaProjectionData
import collab.MeetingClients
import collab.RunningMeeting
import ib.ScreenShareOutManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Sharing the own screen in the running meeting: with the audio bridge up (the node's
 * fs-connection-complete after the SIP audio call) the screen publisher starts, and the node hears
 * of the share (toggle-content-init) as it connects.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OwnShareAnnouncedTest {

    @Test
    fun ownShareIsAnnouncedOnceTheAudioBridgeIsUp() {
        // use closes the meeting clients when the block ends, whether the test passes or fails.
        MeetingClients().use { clients ->
            val sharer = RunningMeeting(clients, RuntimeEnvironment.getApplication(), "share-init", 1, "host")
            // The share is offered once the media session runs: the audio call is up (fs-connection-complete).
            sharer.awaitAudioBridge()
            // The projection data holds an empty Intent and asks for the primary share.
            sharer.manager<ScreenShareOutManager>().start(MediaProjectionData(Intent(), requirePrimary = true))

            // Waits up to 15 000 ms for the first message with that prefix; the trailing 1 matches
            // the sharing attendee's id.
            assertEquals("client-event:toggle-content-init:1", clients.server.awaitReceived("client-event:toggle-content-init", 15_000))
        }
    }
}
