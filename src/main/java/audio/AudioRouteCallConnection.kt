/*
 * Keeps one selected audio route for a call. Every request passes through setAudioRoute, which
 * publishes the device first and changes the mode, speakerphone or Bluetooth only when mode
 * changes are allowed and the call is not FINISHED. Requests come from applyDevice, call-state
 * changes, Bluetooth listener callbacks (acted on only while ACTIVE), wired plug events and
 * onStart. routeToDefaultDevice prefers an active Bluetooth device, then a wired headset, then the
 * speaker.
 */
package audio

import app.bluetooth.device.BtDevice
import android.bluetooth.BluetoothProfile
import android.media.AudioManager
import android.telecom.CallAudioState
import app.meeting2.CallState
import hardware.AudioStreamManager
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDeviceType
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDevice
import net.evvotec.anymeeting.meeting.data.datasource.calls.BaseCallConnection
import net.evvotec.anymeeting.meeting.data.datasource.hardware.bluetooth.BluetoothUtil
import net.evvotec.anymeeting.meeting.data.datasource.hardware.wired.WiredHeadphonesConnectBroadcastReceiver
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory

/**
 * Routes call audio between handset, wired headset, speaker and Bluetooth, and registers itself as
 * the Bluetooth connection listener on construction; while the call is active a wired headset's
 * plug and unplug reroute it.
 */
internal class AudioRouteCallConnection(
    private val bluetoothUtil: BluetoothUtil,
    private val audioStreamManager: AudioStreamManager
) : BaseCallConnection(audioStreamManager), BluetoothUtil.ConnectionListener {

    private val logger3: AppLogger = LoggerFactory.createLogger(
        "CallConnectionOld",
        "Service call connection"
    )

    // A plugged headset, or unplugging the one in use, picks the default route again.
    private val wiredReceiver = object : WiredHeadphonesConnectBroadcastReceiver() {
        override fun onPlugStateChanged(plugged: Boolean) {
            // Unplugging while another route is selected leaves routing unchanged.
            if (plugged || selectedDevice.value?.type == AudioDeviceType.HEADPHONES) routeToDefaultDevice()
        }
    }

    init {
        // Registered in the constructor, so callbacks can arrive before any call state. The ACTIVE
        // checks below drop them.
        bluetoothUtil.connect(this)
    }

    private fun setAudioRoute(route: AudioDeviceType) {

        // Posted before the guard, so the selection follows the request even when routing is
        // deferred. Moving to ACTIVE later re-applies this selected device.
        postDevice(createDeviceState(route))

        // Routing waits while the app cannot change the audio mode (no audio focus).
        if (!audioStreamManager.canChangeMode.value || callState == CallState.FINISHED) return

        when (route) {
            AudioDeviceType.HANDSET,
            AudioDeviceType.HEADPHONES -> {
                // A HANDSET request made while a wired headset is plugged is reported as
                // HEADPHONES.
                if (audioStreamManager.isWiredHeadsetConnected())
                    postDevice(createDeviceState(AudioDeviceType.HEADPHONES))
                audioStreamManager.setAudioMode(AudioManager.MODE_IN_COMMUNICATION)
                bluetoothUtil.resetProfiles()
                audioStreamManager.setSpeakerphoneOn(false)
            }

            AudioDeviceType.SPEAKER -> {
                audioStreamManager.setAudioMode(AudioManager.MODE_IN_COMMUNICATION)
                bluetoothUtil.resetProfiles()
                audioStreamManager.setSpeakerphoneOn(true)
            }

            // A HEADSET profile retries the Bluetooth connection without touching the mode. An
            // A2DP profile switches to MODE_NORMAL instead. Any other profile only turns the
            // speaker off.
            AudioDeviceType.BLUETOOTH -> {
                audioStreamManager.setSpeakerphoneOn(false)

                val headsetProfile = bluetoothUtil.findConnectedProfile()

                if (headsetProfile != null && headsetProfile.profileType == BluetoothProfile.HEADSET) {
                    bluetoothUtil.retryConnection(true)
                } else {
                    val sp = bluetoothUtil.findConnectedProfile()

                    if (sp != null && sp.profileType == BluetoothProfile.A2DP) {
                        audioStreamManager.setAudioMode(AudioManager.MODE_NORMAL)
                    }
                }
            }

            else -> {}
        }
    }

    private fun routeToDefaultDevice() {
        setAudioRoute(
            when {
                // Example: with an active Bluetooth device and a plugged headset both present,
                // BLUETOOTH wins.
                bluetoothUtil.findConnectedProfile()?.hasActiveDevice() == true -> AudioDeviceType.BLUETOOTH
                audioStreamManager.isWiredHeadsetConnected() -> AudioDeviceType.HEADPHONES
                else -> AudioDeviceType.SPEAKER
            }
        )
    }

    /**
     * Name and address are always null. Any type other than the three listed, HANDSET included,
     * maps to HANDSET.
     */
    private fun createDeviceState(route: AudioDeviceType): AudioDevice =
        when (route) {
            AudioDeviceType.HEADPHONES -> AudioDevice(AudioDeviceType.HEADPHONES, null, null)
            AudioDeviceType.SPEAKER -> AudioDevice(AudioDeviceType.SPEAKER, null, null)
            AudioDeviceType.BLUETOOTH -> AudioDevice(AudioDeviceType.BLUETOOTH, null, null)
            else -> AudioDevice(AudioDeviceType.HANDSET, null, null)
        }


    /**
     * Connecting always selects Bluetooth. Disconnecting falls back to the handset only when
     * Bluetooth was the selection.
     */
    override fun onConnectionStateChanged(connected: Boolean) {
        if (callState != CallState.ACTIVE) return
        if (connected) setAudioRoute(AudioDeviceType.BLUETOOTH)
        else if (selectedDevice.value?.type == AudioDeviceType.BLUETOOTH)
            setAudioRoute(AudioDeviceType.HANDSET)
    }

    override fun onDisconnected() {
        if (callState != CallState.ACTIVE) return
        if (selectedDevice.value?.type == AudioDeviceType.BLUETOOTH)
            setAudioRoute(AudioDeviceType.HANDSET)
    }

    /**
     * Releases Bluetooth first, then picks the default route.
     */
    fun onStart() {
        bluetoothUtil.release()
        routeToDefaultDevice()
    }

    /**
     * Example: a Bluetooth communication device plus a wired headset gives
     * BLUETOOTH|SPEAKER|EARPIECE|WIRED_HEADSET. With neither, only SPEAKER|EARPIECE is reported.
     */
    override val availableDeviceMask: Int get() {
        var mask = if (bluetoothUtil.hasCommunicationDevice()) {
            (CallAudioState.ROUTE_BLUETOOTH
                    or CallAudioState.ROUTE_SPEAKER
                    or CallAudioState.ROUTE_EARPIECE)
        } else {
            CallAudioState.ROUTE_SPEAKER or CallAudioState.ROUTE_EARPIECE
        }

        if (audioStreamManager.isWiredHeadsetConnected()) {
            mask = mask or CallAudioState.ROUTE_WIRED_HEADSET
        }

        return mask
    }

    /**
     * True when the ROUTE_BLUETOOTH flag is set, as checked by hasDeviceFlag.
     */
    override val isBluetoothAvailable: Boolean
        get() = hasDeviceFlag(CallAudioState.ROUTE_BLUETOOTH)

    /**
     * Always empty; no Bluetooth devices are listed here.
     */
    override val bluetoothDevices: Collection<BtDevice> get() {
        return emptyList()
    }

    override fun applyDevice(type: AudioDeviceType, name: String?, address: String?) {
        logger3.d("setAudioDevice $type, $name $address")
        setAudioRoute(type)
    }

    override fun setCallState(state: CallState) {
        // Must be read before super.setCallState updates callState, or it would always be false.
        val changed = this.callState != state
        super.setCallState(state)

        if (changed) {
            when (state) {
                // On entering ACTIVE, this starts listening for plug events and re-applies the
                // prior selection, or the default route if there is none.
                CallState.ACTIVE -> {
                    bluetoothUtil.registerReceiver(wiredReceiver)
                    val selected = selectedDevice.value?.type
                    if (selected != null) {
                        setAudioRoute(selected)
                    } else {
                        routeToDefaultDevice()
                    }
                }

                else -> {
                    bluetoothUtil.unregisterReceiver(wiredReceiver)
                    bluetoothUtil.resetProfiles()
                    audioStreamManager.setAudioMode(AudioManager.MODE_NORMAL)
                    routeToDefaultDevice()
                }
            }
        }
    }
}
