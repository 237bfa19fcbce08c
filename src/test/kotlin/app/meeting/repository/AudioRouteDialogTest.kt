/*
 * Tests AudioRouteManager, which chooses the device a meeting's call runs on and supplies the list
 * the device dialog shows, on Robolectric's AudioManager. startCall sets the available
 * communication devices, the phone permission and an idle telephony state. It then wires
 * AudioRouteManager to an AudioStreamManager and BluetoothUtil, starts the call and observes the
 * current-device LiveData. Each test then changes devices through broadcasts or a pick from the
 * list, and checks both AudioManager's communication device and the device the manager reports.
 */
package app.meeting.repository

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.Looper
import android.telephony.TelephonyManager
import app.call.monitor.AudioFocusMonitor
import app.call.monitor.TelecomCallsMonitor
import app.chat.emoji.MediaService
import app.meeting.state.ResultListener
import hardware.AudioStreamManager
import net.evvotec.anymeeting.meeting.data.datasource.hardware.bluetooth.BluetoothUtil
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDeviceType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** Audio route: the device dialog lists the call's devices (a wired headset in the earpiece's place), and the device picked there, or a Bluetooth headset that connects, carries the call. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudioRouteDialogTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * AudioDeviceInfoBuilder sets only the type, so the name and address are written into the
     * private fields of the device's mPort by reflection. Earpiece and speaker keep the empty
     * defaults.
     */
    private fun device(type: Int, name: String = "", address: String = ""): AudioDeviceInfo =
        AudioDeviceInfoBuilder.newBuilder().setType(type).build().also {
            val port = ReflectionHelpers.getField<Any>(it, "mPort")
            ReflectionHelpers.setField(port, "mName", name)
            ReflectionHelpers.setField(port, "mAddress", address)
        }

    /** Starts the meeting's call with these devices present, as joining does. */
    private fun startCall(vararg devices: AudioDeviceInfo): AudioRouteManager {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The permission is granted and the call state set idle before TelecomCallsMonitor is
        // created on the same TelephonyManager.
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE)
        // These are the devices AudioManager reports as available when the call starts.
        shadowOf(audioManager).setAvailableCommunicationDevices(devices.toList())
        val streams = AudioStreamManager(audioManager, AudioFocusMonitor(audioManager), TelecomCallsMonitor(context, telephony))
        val routes = AudioRouteManager(streams, BluetoothUtil(context, audioManager), audioManager, MediaService())
        // sendMessage with the meeting code starts the call; the listener ignores the outcome, and
        // the tests check the route instead.
        routes.sendMessage("424242", object : ResultListener {
            override fun onResult(success: Boolean) {}
            override fun onFailure() {}
        })
        // observeForever keeps the current-device LiveData active, so observeMessages().value gets
        // filled in.
        routes.observeMessages().observeForever { }
        // Idling the main looper runs the start-up work posted by the call before the test checks
        // the route.
        shadowOf(Looper.getMainLooper()).idle()
        return routes
    }

    @Test
    fun aWiredHeadsetTakesTheCallAndTheEarpiecesPlaceInTheDialog() {
        // Set before startCall, so the headset is present from the start of the call.
        @Suppress("DEPRECATION")
        audioManager.isWiredHeadsetOn = true
        val routes = startCall(
            device(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE), device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER),
            device(AudioDeviceInfo.TYPE_WIRED_HEADSET)
        )
        // With a wired headset present, the call goes to it rather than to the speaker or the
        // earpiece.
        assertEquals(AudioDeviceInfo.TYPE_WIRED_HEADSET, audioManager.communicationDevice?.type)
        // HEADPHONES stands where HANDSET would be: while the wired headset is present, the
        // earpiece is left out of the list.
        assertEquals(listOf(AudioDeviceType.HEADPHONES, AudioDeviceType.SPEAKER), routes.getMessages().map { it.type })
        routes.markAllRead()
    }

    @Test
    fun aBluetoothHeadsetConnectingDuringTheCallTakesIt() {
        val routes = startCall(device(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE), device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER))
        // With no headset, the call starts on the speaker, not the earpiece.
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, audioManager.communicationDevice?.type)

        // The SCO device is added to AudioManager as available first; the connection broadcast
        // after it is what tells the manager.
        shadowOf(audioManager).addAvailableCommunicationDevice(device(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, "Car kit", "00:11:22:33:44:55"), true)
        context.sendBroadcast(
            Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)
        )
        // idleFor moves the main looper's clock on by one second, so work posted with a delay up
        // to that also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // The headset is checked by its address on AudioManager and by its type in the device the
        // manager reports.
        assertEquals("00:11:22:33:44:55", audioManager.communicationDevice?.address)
        assertEquals(AudioDeviceType.BLUETOOTH, routes.observeMessages().value?.type)
        routes.markAllRead()
    }

    @Test
    fun theBluetoothHeadsetPickedInTheDialogCarriesTheCall() {
        val routes = startCall(
            device(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE), device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER),
            device(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, "Car kit", "00:11:22:33:44:55")
        )

        val dialog = routes.getMessages()
        // The list order is handset, speaker, Bluetooth; the indexes below rely on it.
        assertEquals(listOf(AudioDeviceType.HANDSET, AudioDeviceType.SPEAKER, AudioDeviceType.BLUETOOTH), dialog.map { it.type })
        // The call starts on the headset; the speaker is picked, then the headset again.
        routes.addMessage(dialog[1])
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, audioManager.communicationDevice?.type)
        routes.addMessage(dialog[2])
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("00:11:22:33:44:55", audioManager.communicationDevice?.address)
        // The reported device carries the port name written by device().
        assertEquals("Car kit", routes.observeMessages().value?.name)
        routes.markAllRead()
    }

    /**
     * Below Android 12 AudioRouteManager runs the call through AudioRouteCallConnection (it picks
     * by SDK_INT; only the Android 15 runtime is served here): a wired headset plugged in during
     * the call takes it, and unplugging it gives the call back to the speaker.
     */
    @Test
    fun aWiredHeadsetPluggedInDuringThePreAndroid12CallTakesItUntilUnplugged() {
        // Plugs (1) or unplugs (0) a headset: the deprecated isWiredHeadsetOn flag and the
        // ACTION_HEADSET_PLUG broadcast change together, then idling the looper runs the receiver.
        fun plug(state: Int) {
            @Suppress("DEPRECATION")
            audioManager.isWiredHeadsetOn = state == 1
            context.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state))
            shadowOf(Looper.getMainLooper()).idle()
        }
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is forced to R (Android 11) so AudioRouteManager takes its pre-Android-12 path.
        // The finally block restores the saved value, because the static field would otherwise
        // stay changed for later tests in the same runtime.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
        try {
            // No devices are passed; with nothing plugged in, the call starts on the speaker.
            val routes = startCall()
            assertEquals(AudioDeviceType.SPEAKER, routes.observeMessages().value?.type)

            plug(1)
            assertEquals(AudioDeviceType.HEADPHONES, routes.observeMessages().value?.type)
            // On this path the route also shows in isSpeakerphoneOn: off while the headset holds
            // the call, and on again after unplugging.
            assertFalse(audioManager.isSpeakerphoneOn)
            plug(0)
            assertEquals(AudioDeviceType.SPEAKER, routes.observeMessages().value?.type)
            assertTrue(audioManager.isSpeakerphoneOn)
            routes.markAllRead()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
