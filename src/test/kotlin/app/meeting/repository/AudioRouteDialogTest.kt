package app.meeting.repository

import android.Manifest
import android.app.Application
import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.util.ReflectionHelpers

/** Audio route: the device dialog lists the call's devices, and the Bluetooth headset picked there carries the call. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudioRouteDialogTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private fun device(type: Int, name: String = "", address: String = ""): AudioDeviceInfo =
        AudioDeviceInfoBuilder.newBuilder().setType(type).build().also {
            val port = ReflectionHelpers.getField<Any>(it, "mPort")
            ReflectionHelpers.setField(port, "mName", name)
            ReflectionHelpers.setField(port, "mAddress", address)
        }

    @Test
    fun theBluetoothHeadsetPickedInTheDialogCarriesTheCall() {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE)
        val headset = device(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, "Car kit", "00:11:22:33:44:55")
        shadowOf(audioManager).setAvailableCommunicationDevices(
            listOf(device(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE), device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER), headset)
        )
        val streams = AudioStreamManager(audioManager, AudioFocusMonitor(audioManager), TelecomCallsMonitor(context, telephony))
        val routes = AudioRouteManager(streams, BluetoothUtil(context, audioManager), audioManager, MediaService())
        routes.sendMessage("424242", object : ResultListener {
            override fun onResult(success: Boolean) {}
            override fun onFailure() {}
        })
        routes.observeMessages().observeForever { }
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = routes.getMessages()
        assertEquals(listOf(AudioDeviceType.HANDSET, AudioDeviceType.SPEAKER, AudioDeviceType.BLUETOOTH), dialog.map { it.type })
        // The call starts on the headset; the speaker is picked, then the headset again.
        routes.addMessage(dialog[1])
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, audioManager.communicationDevice?.type)
        routes.addMessage(dialog[2])
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("00:11:22:33:44:55", audioManager.communicationDevice?.address)
        assertEquals("Car kit", routes.observeMessages().value?.name)
        routes.markAllRead()
    }
}
