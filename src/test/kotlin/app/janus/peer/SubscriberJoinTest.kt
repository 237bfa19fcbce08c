/*
 * Joins attendee 2 through MeetingClients and has it publish its camera, then joins attendee 1 and
 * builds subscriber connections to attendee 2's feed with RtcConnectionFactory. The factory helper
 * waits for the socket's session id and media payload before initialising RtcCallManager. One test
 * checks the subscriber's start message, its CONNECTED state and the room's subscriber entry. The
 * other makes the server refuse one configure and checks that the failed subscriber does not stop
 * a second one in the same plain-job scope.
 */
package app.janus.peer

import am.webrtc.EglBase
import android.app.Application
import app.call.config.CameraCapturerConfig
import app.call.config.VideoPublisherConfig
import app.call.media.BackgroundEffect
import app.media.peer.RtcConnectionFactory
import app.screenshare.CameraCaptureSource
import app.webrtc.RtcCallManager
import collab.MeetingClients
import collab.addCamera
import collab.await
import stubs.server.meeting.MeetingServer.Publisher
import janus.socket.SocketConnectionImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Video in: another attendee publishes its camera; our subscriber connection for that feed joins
 * the video room as a subscriber, takes the room's offer and starts the feed with its answer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SubscriberJoinTest {

    /** The connection factory as the meeting builds it once its media session starts. */
    private fun factory(connection: SocketConnectionImpl): RtcConnectionFactory {
        val peerFactory = RtcCallManager(RuntimeEnvironment.getApplication(), EglBase.create().eglBaseContext, "test")
        // Session id and media payload are awaited non-null, but sessionFlow is read without
        // waiting and forced non-null, so it must already be set by then.
        peerFactory.initializeConfig(
            connection.latencyFlow.await { it != null }!!, connection.sessionFlow.value!!, connection.mediaFlow.await { it != null }!!
        )
        return RtcConnectionFactory(peerFactory, connection)
    }

    /** Attendee 2 of the meeting publishes its camera: the video room and the camera's feed. */
    private fun publishCamera(clients: MeetingClients, code: String, scope: CoroutineScope): Pair<Long, Publisher> {
        // addCamera runs before the capture manager is created, so the publishing side has a
        // camera.
        addCamera()
        val other = factory(clients.join(code, 2))
        val front = CameraCapturerConfig("1", BackgroundEffect.NONE, VideoPublisherConfig())
        val source = other.getCaptureManager()
        // The capture is configured before the camera connection is made, so the connection starts
        // out with the front config.
        runBlocking { (source as CameraCaptureSource).updateConfig(front) }
        val camera = other.createCameraConnection(flowOf(false), flowOf(front), source)
        camera.start(scope)
        // The elapsed flow reports the room once the publisher has joined; the value is converted
        // to Long to index the server's rooms.
        val room = camera.getElapsedFlow().await { it != null }!!.toLong()
        // single fails unless exactly one publisher in the room has an SDP, which is attendee 2's
        // camera.
        return room to clients.server.rooms.getValue(room).publishers.values.single { it.sdp != null }
    }

    @Test
    fun subscribesToAnotherAttendeesCamera() {
        MeetingClients().use { clients ->
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            try {
                val (room, feed) = publishCamera(clients, "feeds-one", scope)

                val own = factory(clients.join("feeds-one", 1))
                // The subscriber names publishing attendee 2 and the feed id the server gave that
                // camera.
                val subscriber = own.createPeerConnection(ConfigurationSubscriberConnection(2, feed.id, null))
                subscriber.start(scope)

                assertEquals("plugin:videoroom:start:answer", clients.server.awaitReceived("plugin:videoroom:start", 15_000))
                subscriber.state.await { it == RtcPeerState.CONNECTED }
                // The room must hold exactly one subscriber entry, and it must point at the
                // subscribed feed.
                assertEquals(feed.id, clients.server.rooms.getValue(room).subscribers.values.single())
            } finally {
                scope.cancel()
            }
        }
    }

    /**
     * A failure of the steps after the room's offer (configure, answer, start) is the subscriber's
     * error, as a failure of its join is: it does not end the meeting's scope (a plain job, as the
     * meeting manager's), so the meeting's next subscriber still connects.
     */
    @Test
    fun aRefusedConfigureFailsOnlyThatSubscriber() {
        MeetingClients().use { clients ->
            val scope = CoroutineScope(Dispatchers.IO)
            try {
                val (_, feed) = publishCamera(clients, "feeds-two", scope)
                val own = factory(clients.join("feeds-two", 1))

                // The server refuses one configure, so the first subscriber fails and the second
                // one's configure goes through.
                clients.server.refusedConfigures.set(1)
                val refused = own.createPeerConnection(ConfigurationSubscriberConnection(2, feed.id, null))
                refused.start(scope)
                refused.state.await { it == RtcPeerState.ERROR }

                val next = own.createPeerConnection(ConfigurationSubscriberConnection(2, feed.id, null))
                next.start(scope)
                next.state.await { it == RtcPeerState.CONNECTED }
            } finally {
                scope.cancel()
            }
        }
    }
}
