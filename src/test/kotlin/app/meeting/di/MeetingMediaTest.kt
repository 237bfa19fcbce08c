/*
 * Exercises the media side of a joined meeting against a local MeetingServer. It covers the SIP
 * audio call, the microphone mute as seen in the call's own WebRTC stats, camera publishing and
 * switching, and a camera publisher replaced during codec changes. Two tests join through
 * joinComponent on the class-level server, which tearDown closes; the other two run a
 * RunningMeeting on the server that MeetingClients owns. The LiveData await helper idles
 * Robolectric's main looper, so that posted values arrive while the test thread polls.
 */
package app.meeting.di

import android.app.Application
import android.hardware.camera2.CameraCharacteristics
import android.os.Looper
import androidx.lifecycle.LiveData
import app.meeting.state.MeetingStateHolder
import app.meeting2.AttendantConnectionInfo
import app.janus.listeners.RtcAudioManager
import collab.MeetingClients
import collab.RunningMeeting
import collab.addCamera
import collab.until
import app.janus.flow.ConnectionLostWatcher
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import video.VideoOutManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.meeting.MeetingServer

/**
 * The meeting the component builds joins the meeting server stand-in; once its media session
 * starts, the audio manager calls over SIP and the camera publishes into the meeting's video room.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MeetingMediaTest {

    /**
     * JUnit creates a new instance for each test, so every test gets a freshly started server.
     */
    private val server = MeetingServer().start()
    private val context: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        server.close()
    }


    /**
     * Polls a LiveData for up to 15 s. observeForever makes it active so it takes values, and each
     * round idles the main looper so posted updates run. When the predicate never holds it still
     * returns the last value, so callers assert on the result instead of expecting a timeout
     * exception.
     */
    private fun <T> LiveData<T>.await(predicate: (T?) -> Boolean): T? {
        observeForever { }
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (predicate(value)) return value
            Thread.sleep(20)
        }
        return value
    }

    /** Joins meeting 424242 as attendee 7 ("Bo") through the meeting component's state holder. */
    private fun join(): MeetingStateHolder = joinComponent(server, context,
        AttendantConnectionInfo(
            "424242", "7", "17", false, "Bo", "bo@example.org", null, "attendee", "token",
            isTrusted = true, isExternal = false, attendConnectionInfo = null
        )
    ).second

    @Test
    fun audioCallsOverSipAndTheMicrophoneMutes() {
        val meeting = join()

        // The two SIP messages are expected in this order: register first, then the call offer.
        assertEquals("plugin:sip:register", server.awaitReceived("plugin:sip:", 15_000))
        assertEquals("plugin:sip:call:offer", server.awaitReceived("plugin:sip:", 15_000))
        // The answer is taken: the media session runs and the SIP leg is connected.
        assertEquals(true, meeting.observeScreenShareEnabled().await { it == true })

        // setSharingEnabled(false) is the microphone mute here: the server expects audio-updated
        // from attendee 7.
        meeting.setSharingEnabled(false)
        assertEquals("client-event:audio-updated:7", server.awaitReceived("client-event:audio-updated", 15_000))
        meeting.quitMeeting(false)
    }

    @Test
    fun theMicrophoneButtonsMuteSilencesTheSipCallsMicrophone() {
        // Uses its own meeting 424243 on the server that MeetingClients owns, not the class-level
        // one.
        MeetingClients().use { clients ->
            val audio = RunningMeeting(clients, context, "424243", 7).apply { awaitAudioBridge() }.manager<RtcAudioManager>()
            // The SIP call's stats: whether its outgoing audio is sent.
            fun micSends(): Boolean? = runBlocking {
                // Takes the single peer of the first video-room list the audio manager emits and
                // reads its stats JSON. The !! calls fail the test when no peer or stats exist
                // yet.
                val stats = audio.videoRooms.first().single()!!.peerFlow.value!!.getStatsJsonString().first()!!
                // Picks the outbound-rtp entry whose kind is audio and returns its active flag.
                // The result is null when there is no such entry, which the checks below treat as
                // not yet.
                Json.parseToJsonElement(stats).jsonObject["statsMap"]!!.jsonObject.values.map { it.jsonObject }
                    .firstOrNull { it["type"]!!.jsonPrimitive.content == "outbound-rtp" && it["members"]!!.jsonObject["kind"]!!.jsonPrimitive.content == "audio" }
                    ?.get("members")?.jsonObject?.get("active")?.jsonPrimitive?.content?.toBoolean()
            }
            assertEquals(true, micSends())
            // What the stage's microphone button does.
            audio.setMuted(true)
            // Polled, since the stats' active flag may change only some time after setMuted.
            assertTrue(until { micSends() == false })
            audio.setMuted(false)
            assertTrue(until { micSends() == true })
        }
    }

    @Test
    fun theCameraPublishesSwitchesAndTurnsOff() {
        // Camera "0" faces back. The argument-free addCamera() adds a second camera, which the
        // test later selects with id "1" and expects to be front-facing.
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK)
        addCamera()
        val meeting = join()
        // Taken once, so the same LiveData is awaited for each camera change below.
        val own = meeting.observeCurrentParticipant()

        // Once the audio bridge is up, the camera is turned on with the front camera: its feed is published into the room.
        meeting.observeScreenShareEnabled().await { it == true }
        // setChatFilter takes a camera id here: "1" turns the camera on, "0" switches to the back
        // camera and null turns it off.
        meeting.setChatFilter("1")
        val room = server.videoRoomId("424242")
        // On failure, the message lists what the server received and each publisher's display name
        // and SDP, showing how far publishing got.
        assertTrue(
            "received ${server.received}; room ${server.rooms[room]?.publishers?.values?.map { it.display to it.sdp }}",
            until { server.rooms[room]?.publishers?.values?.any { it.display == "Bo" && it.sdp?.contains("m=video") == true } == true }
        )
        assertEquals(true, own.await { it?.isFrontFacing == true }?.isFrontFacing)

        // Switched to the back camera: its picture goes out on the published track, enabled, which
        // also hands it to the own preview.
        var frames = 0
        // Counts the frames reaching the own participant's video sink. It is added before the
        // switch, so the count covers the back camera's frames.
        own.value!!.videoSink!!.addSink { frames++ }
        meeting.setChatFilter("0")
        assertEquals(false, own.await { it?.isFrontFacing == false }?.isFrontFacing)
        assertTrue(until { frames > 0 })

        // Turned off: the feed sends no video.
        meeting.setChatFilter(null)
        // Off means no publisher with this display name still sends video; the publisher itself
        // may stay in the room.
        assertTrue(until { server.rooms[room]?.publishers?.values?.none { it.display == "Bo" && it.video } == true })
        meeting.quitMeeting(false)
    }

    /**
     * A codec change makes a new camera publisher: the connection-lost watcher, reached while the
     * new publisher is not started yet, leaves the camera on and the new publisher publishes it.
     */
    @Test
    fun aNewCameraPublisherNotStartedYetIsNotTakenForALostOne() {
        // One default camera is enough; the checks below look for a vp8 publisher.
        addCamera()
        MeetingClients().use { clients ->
            val meeting = RunningMeeting(clients, context, "424244", 7).apply { awaitAudioBridge() }
            val out = meeting.manager<VideoOutManager>()
            // Room id "1" is what turns publishing on; the loop below asserts it stays "1".
            out.setRoomId("1")
            val room = clients.server.videoRoomId("424244")
            // True when the server holds a publisher with id 7, an SDP and the given video codec.
            fun published(codec: String) = clients.server.rooms[room]?.publishers?.values?.any { it.id == 7L && it.sdp != null && it.videoCodec == codec } == true
            assertTrue(until { published("vp8") })
            // What quick codec changes do: each a new publisher in place of the old one, which the
            // watcher may meet before the new one has started.
            repeat(20) {
                // Clearing publishers and calling updatePublisher stands for one codec change: a
                // new publisher replaces the old one, and the watcher runs at once, before the new
                // one has started.
                out.publishers.value = null
                VideoOutManager.updatePublisher(out, true, out.subscriberState.value!!)
                runBlocking { ConnectionLostWatcher(out).invoke(true) }
                // The room id still being "1" shows the watcher did not take the unstarted
                // publisher for a lost one and left the camera on.
                assertEquals("1", out.getRoomIdState().value)
            }
            // After 20 replacements, the latest publisher reaches CONNECTED and the server again
            // holds a vp8 publisher for attendee 7.
            assertTrue(until { out.publishers.value?.stateFlow?.value == RtcPeerState.CONNECTED && published("vp8") })
        }
    }
}
