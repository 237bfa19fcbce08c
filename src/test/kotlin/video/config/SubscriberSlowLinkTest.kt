/*
 * Starts attendees 1 and 2 as RunningMeeting instances on the MeetingClients server. It waits
 * until attendee 2's camera is published and attendee 1's single subscriber is CONNECTED. It then
 * sends slow-link reports on the server handle that feeds attendee 2 and reads that handle's
 * substream and temporal layers.
 */
package video.config

import android.app.Application
import app.janus.flow.VideoInManager
import collab.MeetingClients
import collab.RunningMeeting
import collab.addCamera
import collab.await
import collab.until
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import video.VideoOutManager

/**
 * Slow link on the way in: Janus reports lost packets on our subscriber handle of another
 * attendee's camera; the subscriber config manager counts them for that attendee, at most one a
 * second (SlowLinkHandler2), and the running subscriber asks the room for lower simulcast layers
 * (substream and temporal configure).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SubscriberSlowLinkTest {

    @Test
    fun slowLinkOnTheSubscriberLowersItsLayers() {
        val context: Application = RuntimeEnvironment.getApplication()
        addCamera()
        MeetingClients().use { clients ->
            val server = clients.server
            val room = server.videoRoomId("slow-in")
            val own = RunningMeeting(clients, context, "slow-in", 1)
            own.manager<VideoInManager>().setVideoVisible(true)
            // Another attendee joins and, once its audio bridge is up, turns its camera on.
            val other = RunningMeeting(clients, context, "slow-in", 2).apply { awaitAudioBridge() }
            other.manager<VideoOutManager>().setRoomId("1")
            // until returns whether the condition came to hold, which assertTrue checks.
            assertTrue(until { server.rooms[room]?.publishers?.get(2L)?.sdp != null })

            // single() fails unless attendee 1 has exactly one subscriber, the one for attendee
            // 2's camera.
            val subscriber = own.manager<VideoInManager>().getStateFlow().await { it.isNotEmpty() }.single()
            subscriber.state.await { it == RtcPeerState.CONNECTED }
            // The subscriber's handle on the server is the one whose feed is attendee 2's id, 2.
            val handle = server.sessions.values.flatMap { it.handles.values }.single { it.feed == 2L }
            assertTrue(until { handle.substream != null })
            val before = handle.substream!! to handle.temporal!!

            // A burst of reports within a second is one slow link for that attendee; two more, a second
            // apart, make three, which take both layers down one step from where new feeds start.
            repeat(3) {
                // Reports go out at about 0, 200 and 400 ms, then at 2.1 s and 3.6 s; counted at
                // most once a second, they make three, at 0, 2.1 and 3.6 s.
                server.slowLink(handle.id, 20)
                Thread.sleep(200)
            }
            repeat(2) {
                Thread.sleep(1500)
                server.slowLink(handle.id, 20)
            }
            // Gives the configure caused by the last report time to reach the server before the
            // layers are polled.
            Thread.sleep(500)
            assertTrue("layers ${handle.substream}/${handle.temporal}", until { handle.substream!! < before.first })
            assertEquals(0L to 1L, handle.substream to handle.temporal)
        }
    }
}
