/*
 * Tests CallConnectionS, which ties a meeting's call to Android's audio and telephony state.
 * connection builds one from Robolectric-shadowed AudioManager and TelephonyManager, with an
 * AudioStreamManager over audio focus and phone calls. Before that, the phone permission is
 * granted and an idle call state is set. The first two tests change the shadowed call state or
 * communication devices and idle the main looper so listeners run. The last test runs the whole
 * app, and a joined meeting's video publication on the clients' server must stop once the phone
 * goes off hook.
 */
package net.evvotec.anymeeting.meeting.data.datasource.calls

import android.Manifest
import android.app.Application
import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Looper
import android.telephony.TelephonyManager
import app.call.monitor.AudioFocusMonitor
import app.call.monitor.TelecomCallsMonitor
import app.meeting.state.ResultListener
import app.meeting2.CallState
import hardware.AudioStreamManager
import net.evvotec.anymeeting.meeting.data.datasource.hardware.bluetooth.BluetoothUtil
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDeviceType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.AudioDeviceInfoBuilder
import app.meeting.di.MeetingComponentImpl
import app.meeting.di.MeetingDependencyHolder
import app.meeting.state.MeetingStateHolder
import collab.MeetingClients
import collab.addCamera
import collab.joinApp
import collab.leaveApp
import collab.waitOnMeetingMedia
import javax.inject.Provider
import net.evvotec.anymeeting.MeetingApp
import start.ShadowMeetingAppStart

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CallConnectionTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    /**
     * The builder sets only the device type; no other attributes are given.
     */
    private fun device(type: Int): AudioDeviceInfo = AudioDeviceInfoBuilder.newBuilder().setType(type).build()

    /**
     * Moves the main looper's clock on by one second and runs whatever comes due, so delayed
     * callbacks get to fire.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

    private fun connection(): CallConnectionS {
        // The permission and the idle call state are set before the monitors are built.
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_IDLE)
        val streams = AudioStreamManager(audioManager, AudioFocusMonitor(audioManager), TelecomCallsMonitor(context, telephonyManager))
        return CallConnectionS(BluetoothUtil(context, audioManager), audioManager, streams)
    }

    @Test
    fun aPhoneCallPutsTheMeetingOnHoldAndItsEndResumesIt() {
        val results = mutableListOf<Boolean>()
        val call = connection()
        // Each result is appended in order; onFailure is empty, so a failure would show only as a
        // missing entry.
        call.setCallListener(object : ResultListener {
            override fun onResult(success: Boolean) { results += success }
            override fun onFailure() {}
        })
        // The call is ACTIVE before the phone state changes; the hold and the resume are then read
        // from results.
        call.setCallState(CallState.ACTIVE)
        idle()

        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        idle()
        // The phone going off hook gives one true result.
        assertEquals(listOf(true), results)

        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_IDLE)
        idle()
        // The phone call ending appends false after it, so the list reads hold, then resume.
        assertEquals(listOf(true, false), results)
        call.destroy()
    }

    @Test
    fun theCallAudioGoesToTheDeviceChosen() {
        // Only an earpiece and a speaker are offered, and the mask and default device below follow
        // from that.
        shadowOf(audioManager).setAvailableCommunicationDevices(
            listOf(device(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE), device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER))
        )
        val call = connection()
        call.setCallState(CallState.ACTIVE)
        idle()
        // Earpiece and speaker: bits 1 and 8; with no headset or Bluetooth the call starts on the speaker.
        assertEquals(9, call.availableDeviceMask)
        assertEquals(AudioDeviceType.SPEAKER, call.selectedDevice.value?.type)
        // communicationDevice shows that the AudioManager itself was switched, not just the
        // connection's own state.
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, audioManager.communicationDevice?.type)

        // HANDSET is expected to land on the built-in earpiece.
        call.applyDevice(AudioDeviceType.HANDSET)
        idle()
        assertEquals(AudioDeviceType.HANDSET, call.selectedDevice.value?.type)
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, audioManager.communicationDevice?.type)
        call.destroy()
    }

    /** From Android 12 the meeting's call watches the phone through TelecomCallsMonitor: a phone call puts the joined meeting on hold, which turns its camera off. */
    @Test
    @Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting.Hilt_MeetingApp"])
    fun aPhoneCallHoldsTheJoinedMeetingAndTurnsItsCameraOff() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_IDLE)
        // A camera is added to the shadowed system before joining, so the meeting has video to
        // publish.
        addCamera()
        MeetingClients().use { clients ->
            clients.joinApp("135791", "7", "Ann")
            try {
                // After the join, the meeting component is taken from MeetingDependencyHolder and
                // cast to its implementation.
                val component = MeetingDependencyHolder.getInstance() as MeetingComponentImpl
                // conferenceControlProvider is private, so reflection reads it; the cast is
                // unchecked because the provider's type argument is erased at run time, and get
                // returns the MeetingStateHolder.
                @Suppress("UNCHECKED_CAST")
                val meeting = (MeetingComponentImpl::class.java.getDeclaredField("conferenceControlProvider").apply { isAccessible = true }
                    .get(component) as Provider<MeetingStateHolder>).get()
                // The clients' server keeps one video room per meeting, and its publishers are
                // matched by display name.
                val room = clients.server.videoRoomId("135791")
                // Sending means Ann publishes with video on and an SDP; a missing room or
                // publisher counts as not sending.
                fun sending() = clients.server.rooms[room]?.publishers?.values?.any { it.display == "Ann" && it.video && it.sdp != null } == true
                // A camera turned on before the audio bridge is up is switched off when it comes up; the
                // meeting asks for its security settings then (as MeetingStageTest's camera case waits).
                waitOnMeetingMedia { "client-event:retrieve-meeting-security-settings:7" in clients.server.received }
                // After setChatFilter with "1", Ann's video publication is awaited.
                meeting.setChatFilter("1")
                waitOnMeetingMedia { sending() }

                // Only the phone state changes here; the wait passes once Ann's publisher loses
                // video or SDP, or is gone.
                shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
                waitOnMeetingMedia { !sending() }
            } finally {
                // leaveApp runs even when a wait fails, before the clients are closed.
                leaveApp()
            }
        }
    }
}
