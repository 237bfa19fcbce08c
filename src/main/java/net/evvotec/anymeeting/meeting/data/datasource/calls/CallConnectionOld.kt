/*
 * Tracks and switches the call's audio route among speaker, wired headphones, handset and
 * Bluetooth, driven by call state changes, headphone plug events and Bluetooth callbacks. Every
 * route change goes through applyAudioDevice, which always posts the chosen device first and
 * touches hardware (audio mode, SCO, speakerphone) only while the stream may change mode and the
 * call is not finished. restoreDefaultRoute picks the preferred route when no explicit choice
 * applies. The plug receiver is registered on entering ACTIVE and unregistered on leaving it,
 * while the Bluetooth listener is added at construction and Bluetooth is unregistered in release.
 */
package net.evvotec.anymeeting.meeting.data.datasource.calls

import android.bluetooth.BluetoothProfile
import android.media.AudioManager
import android.telecom.CallAudioState
import bb.WiredHeadphonesUtil
import hardware.AudioStreamManager
import net.evvotec.anymeeting.meeting.data.datasource.hardware.bluetooth.BluetoothUtil
import net.evvotec.anymeeting.meeting.data.datasource.hardware.wired.WiredHeadphonesConnectBroadcastReceiver
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDevice
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDeviceType
import net.evvotec.anymeeting.meeting.domain.model.conference.CallState
import net.evvotec.logger.LoggerFactory
import app.bluetooth.device.BtDevice

class CallConnectionOld(
    private val wiredHeadphonesUtil: WiredHeadphonesUtil,
    private val bluetoothUtil: BluetoothUtil,
    private val audioStreamManager: AudioStreamManager
) : BaseCallConnection(audioStreamManager), BluetoothUtil.Listener {

    private val logger2 = LoggerFactory.createLogger(TAG, LOGS_WRITER_NAME)

    /**
     * On plug-in the default route is recomputed, which prefers an active Bluetooth device over
     * the new headphones; on unplug the route changes only if headphones were the selected device.
     */
    private val wiredHeadPhonesConnectReceiver = object : WiredHeadphonesConnectBroadcastReceiver() {
        override fun onPlugStateChanged(connected: Boolean) {
            if (connected) {
                restoreDefaultRoute()
            } else {
                if (selectedDevice.value?.type == AudioDeviceType.HEADPHONES) {
                    restoreDefaultRoute()
                }
            }
        }
    }

    init {
        bluetoothUtil.addListener(this)
    }

    /**
     * Ignored unless the call is ACTIVE; turning Bluetooth off moves the route only when Bluetooth
     * was the selected device.
     */
    override fun onBluetoothStateChanged(isBluetoothOn: Boolean) {
        if (callState == CallState.ACTIVE) {
            if (isBluetoothOn) {
                applyAudioDevice(AudioDeviceType.BLUETOOTH)
            } else {
                if (selectedDevice.value?.type == AudioDeviceType.BLUETOOTH) {
                    restoreDefaultRoute()
                }
            }
        }
    }

    override fun onBluetoothDisconnected() {
        if (callState == CallState.ACTIVE) {
            if (selectedDevice.value?.type == AudioDeviceType.BLUETOOTH) {
                restoreDefaultRoute()
            }
        }
    }

    /**
     * Runs the base release first, then posts the default route; with the call FINISHED that post
     * updates the selected device without touching hardware.
     */
    override fun release() {
        super.release()
        bluetoothUtil.unregister()
        restoreDefaultRoute() // reset defaults audio options
    }

    /**
     * Priority is Bluetooth with an active device, then wired headset, then speaker; for example,
     * no Bluetooth profile and a plugged headset gives HEADPHONES.
     */
    private fun restoreDefaultRoute() {
        applyAudioDevice(
            bluetoothUtil.activeProfileWrapper()?.let { wrapper ->
                if (wrapper.hasActiveDevice()) {
                    AudioDeviceType.BLUETOOTH
                } else null
            } ?: if (audioStreamManager.isWiredHeadsetConnected()) {
                AudioDeviceType.HEADPHONES
            } else {
                AudioDeviceType.SPEAKER
            }
        )
    }

    /**
     * Earpiece and speaker are always included; with SCO unsupported and a headset plugged in the
     * mask is ROUTE_EARPIECE|ROUTE_SPEAKER|ROUTE_WIRED_HEADSET, i.e. 1|8|4 = 13.
     */
    override val availableDeviceMask: Int
        get() {
            val bluetoothFlag = if (bluetoothUtil.isScoSupported) { CallAudioState.ROUTE_BLUETOOTH } else 0
            val mask = CallAudioState.ROUTE_EARPIECE or CallAudioState.ROUTE_SPEAKER or bluetoothFlag
            return if (audioStreamManager.isWiredHeadsetConnected()) {
                mask or CallAudioState.ROUTE_WIRED_HEADSET
            } else mask
        }

    /**
     * Always empty, so this connection offers no individual Bluetooth devices to choose from.
     */
    override val bluetoothDevices: Collection<BtDevice>
        get() = emptyList()

    val currentAudioDevice: AudioDevice?
        get() = null

    /**
     * Only the type is used; the name and address are logged and otherwise dropped.
     */
    override fun applyDevice(deviceType: AudioDeviceType, deviceName: String?, deviceAddress: String?) {
        logger2.d("setAudioDevice $deviceType, $deviceName $deviceAddress")
        applyAudioDevice(deviceType)
    }

    private fun applyAudioDevice(deviceType: AudioDeviceType) {
        val device = createAudioDevice(deviceType)

        // Posted before the hardware check, so observers see the choice even when routing cannot
        // change yet.
        postDevice(device)

        // Hardware routing changes only while the stream may change the mode (audio focus held)
        // and the call is not finished.
        if (audioStreamManager.canChangeMode.value && callState != CallState.FINISHED) {
            when (deviceType) {
                AudioDeviceType.HEADPHONES, AudioDeviceType.HANDSET -> {
                    // A HANDSET request with a headset plugged in is posted again as HEADPHONES,
                    // so the later post replaces the first.
                    if (audioStreamManager.isWiredHeadsetConnected()) {
                        postDevice(createAudioDevice(AudioDeviceType.HEADPHONES))
                    }
                    audioStreamManager.setAudioMode(AudioManager.MODE_IN_COMMUNICATION)
                    bluetoothUtil.stopSco()
                    audioStreamManager.setSpeakerphoneOn(false)
                }
                AudioDeviceType.SPEAKER -> {
                    audioStreamManager.setAudioMode(AudioManager.MODE_IN_COMMUNICATION)
                    bluetoothUtil.stopSco()
                    audioStreamManager.setSpeakerphoneOn(true)
                }
                AudioDeviceType.BLUETOOTH -> {
                    audioStreamManager.setSpeakerphoneOn(false)
                    // HEADSET uses communication mode with SCO; A2DP uses normal mode; with no
                    // active profile only the speakerphone is switched off.
                    if (bluetoothUtil.activeProfileWrapper()?.profileType == BluetoothProfile.HEADSET) {
                        audioStreamManager.setAudioMode(AudioManager.MODE_IN_COMMUNICATION)
                        bluetoothUtil.setScoOn(true)
                    } else if (bluetoothUtil.activeProfileWrapper()?.profileType == BluetoothProfile.A2DP) {
                        audioStreamManager.setAudioMode(AudioManager.MODE_NORMAL)
                    }
                }
                else -> {}
            }
        }
    }

    override fun setCallState(state: CallState) {
        // Captured before the base call so the comparison uses the state held beforehand; a
        // repeated state therefore does nothing below.
        val stateChanged = callState != state

        super.setCallState(state)

        if (stateChanged) {
            when (state) {
                CallState.ACTIVE -> {
                    wiredHeadphonesUtil.register(wiredHeadPhonesConnectReceiver)
                    // selectedDevice.value may lag behind pending posts, so this uses the last
                    // delivered device, or the default route when none has been delivered.
                    selectedDevice.value?.type?.let {
                        applyAudioDevice(it)
                    } ?: run {
                        restoreDefaultRoute()
                    }
                }
                else -> {
                    wiredHeadphonesUtil.unregister(wiredHeadPhonesConnectReceiver)
                    bluetoothUtil.stopSco()
                    audioStreamManager.setAudioMode(AudioManager.MODE_NORMAL)
                    restoreDefaultRoute()
                }
            }
        }
    }

    /**
     * True only when the device mask includes ROUTE_BLUETOOTH, which depends on SCO support.
     */
    override val isBluetoothAvailable: Boolean
        get() = hasDeviceFlag(CallAudioState.ROUTE_BLUETOOTH)

    private fun createAudioDevice(type: AudioDeviceType) : AudioDevice {
        return when (type) {
            AudioDeviceType.HEADPHONES -> AudioDevice(AudioDeviceType.HEADPHONES, null, null)
            AudioDeviceType.SPEAKER -> AudioDevice(AudioDeviceType.SPEAKER, null, null)
            AudioDeviceType.BLUETOOTH -> AudioDevice(AudioDeviceType.BLUETOOTH, null, null)
            else -> AudioDevice(AudioDeviceType.HANDSET, null, null)
        }
    }

    companion object {
        private const val TAG = "CallConnectionOld"
        private const val LOGS_WRITER_NAME = "Service call connection"
    }
}
