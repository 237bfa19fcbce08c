/*
 * Checks an audio-only SIP call built by RtcCallManager. The manager derives a SIP URI from the
 * phone info given to initializeConfig. The call offers the microphone, takes a hand-made answer,
 * connects, and reports mute changes in its stats. The answer is the offer with setup changed from
 * actpass to active and sendonly turned into recvonly, so no remote peer is needed.
 */
package app.webrtc

import am.webrtc.EglBase
import android.app.Application
import app.call.media.NodeConnectionInfo
import app.call.media.PhoneInfo
import connection.AttendantLoginInfo
import janus.event.NodeEventInitialPayload
import janus.message.Jsep
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.evvotec.anymeeting.janus.data.model.peer.AudioStatus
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

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SipAudioCallTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    private fun callManager(): PeerFactory {
        val manager: PeerFactory = RtcCallManager(context, EglBase.create().eglBaseContext, "test")
        // Named arguments. Unlike the camera test's login, the name is padded with spaces and the
        // type is host.
        val login = AttendantLoginInfo(
            attendantId = 11L, attendantLoginId = 21L, attendantName = " Ann ", email = "ann@example.org",
            location = null, attendantType = "host", token = "t", isTrusted = true, isExternal = false
        )
        manager.initializeConfig(
            callId = 7L,
            nodeConnectionInfo = NodeConnectionInfo("ws://localhost", "abc-def-ghi", true, true, login),
            payload = NodeEventInitialPayload(phoneInfo = PhoneInfo("sip:conf", "sip.example.org", 4242L, 1L))
        )
        return manager
    }

    @Test
    fun sipCallOffersTheMicrophoneTakesTheAnswerAndMutes() = runBlocking {
        val manager = callManager()
        // The asserted URI contains the host sip.example.org and the number 4242 from the
        // PhoneInfo passed above.
        assertEquals("sip:1_firebird_4242@sip.example.org", manager.sipAddresses.sipUri)

        val call = manager.createConnectionWithMicStatus(LoggerFactory.createLogger("SipAudioCallTest"), AudioStatus.UNMUTED)
        // The first flag is true here, where the camera tests pass false. The offer must have an
        // audio section whose msid line names AUDIO_SIP.
        val offer = withTimeout(5_000) { call.createOffer(true, false, false).first() }!!
        assertEquals("offer", offer.type)
        assertTrue(offer.sdp, offer.sdp.contains("m=audio") && offer.sdp.contains("a=msid:- AUDIO_SIP"))
        withTimeout(5_000) { call.setLocalDescription(offer).first() }

        // The far side answers: it receives and sends audio and only receives the placeholder video.
        val answer = Jsep("answer", offer.sdp.replace("a=setup:actpass", "a=setup:active").replace("a=sendonly", "a=recvonly"))
        withTimeout(5_000) { call.setRemoteDescription(answer).first() }
        withTimeout(5_000) { call.stateProvider.connectionState.first { it == RtcPeerState.CONNECTED } }
        // Takes the first gathered candidate that has a non-null candidate string; its sdpMid must
        // be 0.
        val candidate = withTimeout(5_000) { call.stateProvider.iceCandidates.first { it.candidate != null } }
        assertEquals("0", candidate.sdpMid)

        // Mute is checked through stats. The regex finds an audio entry with active false, and
        // [^}]* keeps the match inside one JSON object.
        call.setMediaEnabled("audio", false)
        val muted = withTimeout(5_000) { call.getStatsJsonString().first() }!!
        assertTrue(muted, Regex("\"kind\":\"audio\"[^}]*\"active\":false").containsMatchIn(muted))
        call.setMediaEnabled("audio", true)
        // After unmuting, the same entry must report active true.
        val unmuted = withTimeout(5_000) { call.getStatsJsonString().first() }!!
        assertTrue(unmuted, Regex("\"kind\":\"audio\"[^}]*\"active\":true").containsMatchIn(unmuted))
        call.dispose()
    }
}
