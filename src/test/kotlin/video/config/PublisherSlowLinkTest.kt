/*
 * Builds attendee 1's VideoPublisherConfigManager on a real RtcCallManager, hands it a
 * VideoOutManager and a SettingsManager2 through init, and runs it in its own scope. Attendee 2
 * then sends the message, and the test compares the camera bitrate the manager reports before and
 * after.
 */
package video.config

import am.webrtc.EglBase
import android.app.Application
import app.annotation.messages.MeetingAdminMessage
import app.call.config.VideoPublisherConfig
import app.call.media.NetworkManagerConfig
import app.media.peer.RtcConnectionFactory
import app.network.SettingsManager2
import app.webrtc.RtcCallManager
import collab.MeetingClients
import collab.await
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import video.VideoOutManager

/**
 * Slow link: an attendee who receives our camera badly sends a "slowlink" attendee message (as
 * VideoSubscriberConfigManager does); the meeting server relays it, and our publisher config
 * manager lowers the camera's bitrate by one 100 kbps step.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PublisherSlowLinkTest {

    @Test
    fun slowLinkFromAnAttendeeLowersTheCameraBitrate() {
        MeetingClients().use { clients ->
            val own = clients.join("slowlink-one", 1)
            val other = clients.join("slowlink-one", 2)
            val context: Application = RuntimeEnvironment.getApplication()
            val peerFactory = RtcCallManager(context, EglBase.create().eglBaseContext, "test")
            val manager = VideoPublisherConfigManager(own, peerFactory, NetworkManagerConfig(0, 0, 0, 30, 30))
            manager.init(listOf(VideoOutManager(own, RtcConnectionFactory(peerFactory, own)), SettingsManager2(own, peerFactory)))
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            try {
                manager.startIn(scope)
                // The manager is first awaited to leave the default VideoPublisherConfig bitrate,
                // so the drop below is measured from its own value and not from the default.
                val initial = VideoPublisherConfig().bitrate
                val before = manager.getConfig().await { it.bitrate != initial }

                other.dispatchMessage(MeetingAdminMessage(1, 1))

                // The first value below before is taken, so only a single step passes; for
                // example, 600000 before must give exactly 500000.
                val after = manager.getConfig().await { it.bitrate < before.bitrate }
                assertEquals(before.bitrate - 100_000, after.bitrate)
            } finally {
                // Cancelling the scope stops what startIn launched in it.
                scope.cancel()
            }
        }
    }
}
