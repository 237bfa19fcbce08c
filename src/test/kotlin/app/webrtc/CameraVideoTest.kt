/*
 * Drives RtcCallManager under Robolectric to check video publishing from a fake camera and
 * subscribing to a feed. callManager builds a manager and gives it a fixed call and node
 * configuration. Each test then runs an offer/answer exchange built from SDP the manager produced
 * itself, waits for CONNECTED, and checks what the flows and stats report. Frames counts the
 * frames reaching the camera's sink, so turning video off and on shows up as the count stopping
 * and resuming. Every wait has a five-second timeout, so a stuck flow fails the test instead of
 * hanging it.
 */
package app.webrtc

import am.webrtc.EglBase
import am.webrtc.VideoFrame
import am.webrtc.VideoSink
import android.app.Application
import android.hardware.camera2.CameraCharacteristics
import app.call.config.CameraCapturerConfig
import app.call.config.VideoPublisherConfig
import app.call.media.BackgroundEffect
import app.call.media.NodeConnectionInfo
import app.call.media.PhoneInfo
import app.screenshare.CameraCaptureSource
import collab.addCamera
import connection.AttendantLoginInfo
import janus.event.NodeEventInitialPayload
import janus.message.Jsep
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.evvotec.anymeeting.janus.data.model.peer.AudioStatus
import net.evvotec.anymeeting.janus.data.model.peer.CapturerState
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import net.evvotec.logger.LoggerFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import rtc.media.PeerFactory
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CameraVideoTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    private fun callManager(): PeerFactory {
        // Typed as PeerFactory, so the tests reach the manager only through that interface.
        val manager: PeerFactory = RtcCallManager(context, EglBase.create().eglBaseContext, "test")
        val login = AttendantLoginInfo(11L, 21L, "Ann", "ann@example.org", null, "attendee", "t", true, false)
        // Configured once here, before either test creates a source or a call from the manager.
        manager.initializeConfig(
            7L,
            NodeConnectionInfo("ws://localhost", "abc-def-ghi", false, false, login),
            NodeEventInitialPayload(phoneInfo = PhoneInfo("sip:conf", "sip.example.org", 4242L, 1L))
        )
        return manager
    }

    /**
     * Records the rotated width of each frame. Frames may arrive on another thread while the test
     * reads the list, hence the CopyOnWriteArrayList.
     */
    private class Frames : VideoSink {
        val sizes = CopyOnWriteArrayList<Int>()
        override fun onFrame(frame: VideoFrame) {
            sizes += frame.rotatedWidth
        }
    }

    @Test
    fun publishesTheCameraTurnsItOffAndOnAndSwitchesCamera() = runBlocking {
        // Registers a back-facing camera with id 0 and a second camera with addCamera's defaults.
        // The configs below select id 1 and later id 0.
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK)
        addCamera()
        val manager = callManager()
        val camera = manager.createCameraSource() as CameraCaptureSource
        camera.updateConfig(CameraCapturerConfig("1", BackgroundEffect.NONE, VideoPublisherConfig()))
        // Waits until the capturer reports STARTED before the source is given to a call.
        withTimeout(5_000) { camera.videoCaptureInfo.first { it.state == CapturerState.STARTED } }
        val call = manager.createCallWithMic(LoggerFactory.createLogger("CameraVideoTest"), AudioStatus.MUTED, camera)

        // first() takes the first emitted offer, and !! fails the test if that value is null.
        val offer = withTimeout(5_000) { call.createOffer(false, false, false).first() }!!
        // VP8 publishes three simulcast layers.
        assertTrue(offer.sdp, offer.sdp.contains("m=video") && offer.sdp.contains("a=simulcast:send h;m;l"))
        withTimeout(5_000) { call.setLocalDescription(offer).first() }
        withTimeout(5_000) {
            // The answer is the offer with sendonly rewritten as recvonly, so the remote side only
            // receives what this call sends.
            call.setRemoteDescription(Jsep("answer", offer.sdp.replace("a=sendonly", "a=recvonly"))).first()
        }
        withTimeout(5_000) { call.stateProvider.connectionState.first { it == RtcPeerState.CONNECTED } }

        val preview = Frames()
        camera.videoSink.addSink(preview)
        call.setMediaEnabled("video", true)
        // At 1280×720 the first preview frame's rotatedWidth must be 1280, which shows width and
        // height were not swapped by rotation.
        camera.changeCaptureSize(app.call.config.CaptureSize(1280, 720))
        // Polls every 20 ms, for up to five seconds, until the first frame arrives.
        withTimeout(5_000) { while (preview.sizes.isEmpty()) kotlinx.coroutines.delay(20) }
        assertEquals(1280, preview.sizes.first())

        // Off: the track is disabled and no frame reaches the preview.
        call.setMediaEnabled("video", false)
        // Frame count before switching to camera 0 with video off. After 200 ms the count must be
        // unchanged.
        val before = preview.sizes.size
        camera.updateConfig(CameraCapturerConfig("0", BackgroundEffect.NONE, VideoPublisherConfig()))
        kotlinx.coroutines.delay(200)
        assertEquals(before, preview.sizes.size)

        // On again and switched back to the front camera: frames flow again.
        call.setMediaEnabled("video", true)
        camera.updateConfig(CameraCapturerConfig("1", BackgroundEffect.NONE, VideoPublisherConfig()))
        // Waits until the count grows past before, which shows frames are flowing again.
        withTimeout(5_000) { while (preview.sizes.size == before) kotlinx.coroutines.delay(20) }

        // A null config stops capture, which is seen once the capture state turns STOPPED.
        camera.updateConfig(null)
        withTimeout(5_000) { camera.videoCaptureInfo.first { it.state == CapturerState.STOPPED } }
        call.dispose()
    }

    @Test
    fun subscribesToAFeedAndPausesIt() = runBlocking {
        val manager = callManager()
        // The receiving call is created with only a logger: no camera source and no mic status.
        val call = manager.createConnection(LoggerFactory.createLogger("CameraVideoTest"))
        // The feed's offer as the meeting server sends it: one publisher sending audio and video.
        val publisher = manager.createCallWithMic(LoggerFactory.createLogger("publisher"), AudioStatus.UNMUTED, manager.createCameraSource())
        val feed = withTimeout(5_000) { publisher.createOffer(false, false, false).first() }!!

        // Collection starts before the remote description is applied, so a video event emitted
        // while it is applied is not missed.
        val track = async { call.stateProvider.events.first { it.type == "video" } }
        withTimeout(5_000) { call.setRemoteDescription(feed).first() }
        val answer = withTimeout(5_000) { call.createAnswer(true, true, false).first() }!!
        assertEquals("answer", answer.type)
        // The answer must contain a video section that only receives.
        assertTrue(answer.sdp, answer.sdp.contains("m=video") && answer.sdp.contains("a=recvonly"))
        withTimeout(5_000) { call.setLocalDescription(answer).first() }
        withTimeout(5_000) { track.await() }
        withTimeout(5_000) { call.stateProvider.connectionState.first { it == RtcPeerState.CONNECTED } }

        // With the received video disabled, the stats must still list inbound-rtp.
        call.setTrackEnabledByKind("video", false)
        val paused = withTimeout(5_000) { call.getStatsJsonString().first() }!!
        assertTrue(paused, paused.contains("inbound-rtp"))
        call.setTrackEnabledByKind("video", true)
        call.dispose()
        publisher.dispose()
    }
}
