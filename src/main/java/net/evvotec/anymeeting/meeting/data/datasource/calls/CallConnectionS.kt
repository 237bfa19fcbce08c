/*
 * Routes call audio through AudioManager's communication-device API, which needs Android 12 or
 * later. Each query re-reads availableCommunicationDevices and sorts the entries by
 * AudioDeviceInfo type group into a mask, a Bluetooth list or one chosen device. Entering ACTIVE
 * switches to communication mode, registers a Bluetooth connection receiver and applies the
 * default device. Any other state restores normal mode and unregisters the receiver. While the
 * receiver is registered, Bluetooth connects and disconnects schedule a delayed re-selection of
 * the default device through a cancellable job on the base class's main-thread scope.
 */
package net.evvotec.anymeeting.meeting.data.datasource.calls

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import app.bluetooth.device.BtDevice
import app.meeting2.CallState
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDeviceType
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDevice
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.evvotec.anymeeting.meeting.data.datasource.hardware.bluetooth.BluetoothConnectBroadcastReceiver
import net.evvotec.anymeeting.meeting.data.datasource.hardware.bluetooth.BluetoothUtil
import net.evvotec.logger.LoggerFactory
import hardware.AudioStreamManager

@TargetApi(Build.VERSION_CODES.S)
internal class CallConnectionS(
    private val bluetoothUtil: BluetoothUtil,
    private val audioManager: AudioManager,
    private val audioStreamManager: AudioStreamManager
) : BaseCallConnection(audioStreamManager) {

    private val handsetTypes = arrayOf(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE)
    private val speakerTypes = arrayOf(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)

    private val headphoneTypes = arrayOf(
        AudioDeviceInfo.TYPE_WIRED_HEADSET,
        AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
        AudioDeviceInfo.TYPE_USB_HEADSET
    )

    private val bluetoothTypes = arrayOf(
        AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
        AudioDeviceInfo.TYPE_BLUETOOTH_SCO
    )

    /**
     * Holds at most one pending re-selection, because each new schedule cancels the previous one.
     */
    private var deviceJob: Job? = null

    private val logger = LoggerFactory.createLogger("CallConnectionS", "Service call connection")

    override val isBluetoothAvailable: Boolean
        get() = hasDeviceFlag(2) &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || bluetoothDevices.isNotEmpty())


    private fun findDevice(list: List<AudioDeviceInfo>, types: Array<Int>) =
        list.find { types.contains(it.type) }

    private fun filterDevices(list: List<AudioDeviceInfo>, types: Array<Int>) =
        list.filter { types.contains(it.type) }

    override fun release() {
        super.release()

        deviceJob?.cancel()
    }

    // Re-selects the default device after a short delay so the system can settle the new route
    private fun scheduleDeviceReselect() {
        // Cancelling first collapses a burst of connection events into a single re-selection 500
        // ms after the last one.
        deviceJob?.cancel()
        deviceJob = coroutineScope.launch {
            delay(500)
            // defaultDeviceType is evaluated when the delay ends, so the device list as it stands
            // then decides the choice.
            applyDevice(defaultDeviceType)
        }
    }

    private val connectionReceiver = object : BluetoothConnectBroadcastReceiver() {

        override fun onProfileStateChanged(state: Int, connected: Boolean, device: BluetoothDevice?) {
            // Re-selects only when the event can change the choice: a connect while not on
            // Bluetooth, or a disconnect while on Bluetooth.
            if (connected) {
                if (selectedDevice.value?.type != AudioDeviceType.BLUETOOTH) {
                    scheduleDeviceReselect()
                }
            } else {
                if (selectedDevice.value?.type == AudioDeviceType.BLUETOOTH) {
                    scheduleDeviceReselect()
                }
            }
        }
    }

    private fun describeDevice(info: AudioDeviceInfo) =
        "[id=${info.id} type=${info.type} name=${info.productName} address=${info.address}]"

    // Mask bits: 1 handset, 2 bluetooth, 4 headphones, 8 speaker
    override val availableDeviceMask: Int
        get() {
            // Each read queries the system again, so the mask follows the current device list.
            val list = audioManager.availableCommunicationDevices

            var mask = 0

            // For example, an earpiece, a speaker and a Bluetooth SCO device give 1 or 8 or 2,
            // which is 11.
            if (findDevice(list, headphoneTypes) != null) mask = mask or 4
            if (findDevice(list, handsetTypes) != null) mask = mask or 1
            if (findDevice(list, speakerTypes) != null) mask = mask or 8
            if (findDevice(list, bluetoothTypes) != null) mask = mask or 2

            return mask
        }


    override val bluetoothDevices: Collection<BtDevice>
        get() {
            val list = audioManager.availableCommunicationDevices
            logger.d("getSupportedBluetoothDevices $callState ${list.joinToString { describeDevice(it) }}")
            // Keeps only A2DP and SCO entries, copying each one's product name and address.
            return filterDevices(list, bluetoothTypes).map {
                BtDevice(
                    it.productName.toString(),
                    it.address
                )
            }
        }

    override fun applyDevice(deviceType: AudioDeviceType, deviceName: String?, deviceAddress: String?) {
        val list = audioManager.availableCommunicationDevices
        val device = when (deviceType) {
            AudioDeviceType.HANDSET -> findDevice(list, handsetTypes)
            // Headphones fall back to the earpiece when no wired or USB headset is listed.
            AudioDeviceType.HEADPHONES -> findDevice(list, headphoneTypes)
                ?: findDevice(list, handsetTypes)
            AudioDeviceType.SPEAKER -> findDevice(list, speakerTypes)
            AudioDeviceType.BLUETOOTH -> {
                if (deviceAddress != null) {
                    // With an address, only an exact address match counts. No match gives null,
                    // which leaves the routing unchanged.
                    filterDevices(list, bluetoothTypes).find { it.address == deviceAddress }
                } else {
                    filterDevices(list, bluetoothTypes).firstOrNull()
                }
            }
        }

        // When nothing matches, neither the route nor selectedDevice changes.
        if (device != null) {
            // The route is set only while the mode can change. The choice is still posted, and the
            // base class re-applies it when canChangeMode emits.
            if (audioStreamManager.canChangeMode.value) {
                audioManager.setCommunicationDevice(device)
            }
            // The id is the device address, which the BLUETOOTH branch matches when the base class
            // re-applies with it.id.
            postDevice(AudioDevice(deviceType, id = device.address, name = device.productName.toString()))
        }
    }

    override fun setCallState(state: CallState) {
        // The base class notifies the listener first, then the audio side effects below run.
        super.setCallState(state)

        when (state) {
            CallState.ACTIVE -> {
                audioStreamManager.setAudioMode(AudioManager.MODE_IN_COMMUNICATION)

                // Registered while the call is active, so Bluetooth changes during the call
                // trigger a re-selection.
                bluetoothUtil.registerReceiver(connectionReceiver)

                applyDevice(defaultDeviceType, null, null)
            }
            else -> {
                // Every non-ACTIVE state, including ON_HOLD and STARTING, restores normal mode and
                // stops listening for Bluetooth changes.
                audioStreamManager.setAudioMode(AudioManager.MODE_NORMAL)

                bluetoothUtil.unregisterReceiver(connectionReceiver)
            }
        }
    }
}
