package app.janus.peer

import app.call.config.CameraCapturerConfig
import app.call.config.VideoPublisherConfig
import app.call.media.BackgroundEffect
import app.screenshare.CameraCaptureSource
import collab.addCamera
import collab.appConnection
import collab.await
import am.webrtc.EglBase
import android.app.Application
import app.call.media.NodeConnectionInfo
import app.janus.data.PluginData
import app.webrtc.RtcCallManager
import connection.AttendantLoginInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import net.evvotec.anymeeting.janus.data.model.peer.AudioStatus
import org.junit.After
import rtc.media.CaptureManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.meeting.MeetingServer

/**
 * Video out: the camera publisher checks the room, joins it as a publisher with its offer and
 * takes the answer, against the meeting server stand-in's video room.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PublisherJoinTest {

    private val server = MeetingServer().start()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @After
    fun tearDown() {
        scope.cancel()
        server.close()
    }

    /** Host Ann's camera publisher in meeting [code], made as the meeting makes it once its media session starts; its room and camera source. */
    private fun annsPublisher(code: String): Triple<PeerConnectionPublisher, Long, CaptureManager> {
        val socket = server.appConnection()
        val login = AttendantLoginInfo(7L, null, "Ann", "ann@example.org", null, "host", "token", true, false)
        val node = NodeConnectionInfo(server.nodeUrl, code, true, false, login)
        scope.launch { socket.handleSession(node) }
        val payload = socket.mediaFlow.await { it != null }!!
        val janusSession = socket.latencyFlow.await { it != null }!!

        val factory = RtcCallManager(RuntimeEnvironment.getApplication(), EglBase.create().eglBaseContext, "test")
        factory.initializeConfig(1L, node, payload)
        val room = payload.phoneInfo.conferenceUUID
        val source = factory.createCameraSource()
        val publisher = PeerConnectionPublisher(
            socket,
            factory,
            PeerConnectionConfig(PluginData("publisher-7", janusSession), factory.sessionInfo, null),
            flowOf(AudioStatus.UNMUTED),
            flowOf(null),
            source
        )
        return Triple(publisher, room, source)
    }

    @Test
    fun publisherJoinsTheMeetingsVideoRoom() {
        val (publisher, room) = annsPublisher("100200300")
        publisher.start(scope)

        // "joined" names the room, which the publisher keeps; the room now holds its feed.
        assertEquals(room, publisher.getElapsedFlow().await { it != null })
        assertTrue(server.rooms.getValue(room).publishers.values.any { it.display == "Ann" && it.sdp != null })
    }

    /** A video room with a PIN: the publisher's join carries the PIN its meeting gave, and the room takes it. */
    @Test
    fun aPinProtectedVideoRoomTakesThePublishersJoin() {
        server.videoRoomPin = "4711"
        val (publisher, room) = annsPublisher("100200350")
        publisher.start(scope)

        publisher.state.await { it == RtcPeerState.CONNECTED }
        assertTrue(server.rooms.getValue(room).publishers.values.any { it.display == "Ann" })
    }

    /**
     * A change of the camera's capture while the publisher's join is still unanswered is offered
     * again once the publisher is connected (configure); a second join on the handle is refused.
     */
    @Test
    fun aCaptureChangeDuringTheJoinIsOfferedOnceConnected() {
        addCamera()
        val (publisher, _, source) = annsPublisher("100200400")
        server.publisherJoinDelayMillis = 1_000
        publisher.start(scope)

        assertEquals("plugin:videoroom:joinandconfigure:offer", server.awaitReceived("plugin:videoroom:join", 15_000))
        runBlocking { (source as CameraCaptureSource).updateConfig(CameraCapturerConfig("1", BackgroundEffect.NONE, VideoPublisherConfig())) }

        publisher.state.await { it == RtcPeerState.CONNECTED }
        assertEquals("plugin:videoroom:configure:offer", server.awaitReceived("plugin:videoroom:configure", 15_000))
    }

    /**
     * The camera turned off and on again at once while the publisher is connected: each capture
     * change is offered in turn (configure), so each answer meets its own offer and the publisher
     * stays connected.
     */
    @Test
    fun theCameraTurnedOffAndOnAtOnceStaysPublished() {
        addCamera()
        val (publisher, _, source) = annsPublisher("100200500")
        publisher.start(scope)
        publisher.state.await { it == RtcPeerState.CONNECTED }

        runBlocking {
            (source as CameraCaptureSource).updateConfig(null)
            source.updateConfig(CameraCapturerConfig("1", BackgroundEffect.NONE, VideoPublisherConfig()))
        }
        repeat(2) { assertEquals("plugin:videoroom:configure:offer", server.awaitReceived("plugin:videoroom:configure", 15_000)) }
        Thread.sleep(500)
        assertEquals(RtcPeerState.CONNECTED, publisher.stateFlow.value)
    }

    /**
     * After a restart of the publish (RestartPublish joins the room again), a change of the
     * camera's capture is offered once: the next configure the room gets is the key-frame request
     * sent after it, not a second offer from the connect before the restart.
     */
    @Test
    fun aCaptureChangeAfterARestartIsOfferedOnce() {
        addCamera()
        val (publisher, _, source) = annsPublisher("100200600")
        publisher.start(scope)
        publisher.state.await { it == RtcPeerState.CONNECTED }
        assertEquals("plugin:videoroom:joinandconfigure:offer", server.awaitReceived("plugin:videoroom:join", 15_000))

        runBlocking { publisher.sendCommand(Marker.RestartPublish) }
        assertEquals("plugin:videoroom:joinandconfigure:offer", server.awaitReceived("plugin:videoroom:join", 15_000))
        publisher.state.await { it == RtcPeerState.CONNECTED }

        runBlocking { (source as CameraCaptureSource).updateConfig(CameraCapturerConfig("1", BackgroundEffect.NONE, VideoPublisherConfig())) }
        assertEquals("plugin:videoroom:configure:offer", server.awaitReceived("plugin:videoroom:configure", 15_000))
        publisher.sendHangup()
        assertEquals("plugin:videoroom:configure", server.awaitReceived("plugin:videoroom:configure", 15_000))
    }
}
