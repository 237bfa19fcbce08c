/*
 * Exposes call and audio-focus state and applies audio output settings through AudioManager. The
 * call flow merges two boolean sources. Mode changes depend on the focus state, so setAudioMode
 * does nothing until hasFocus reads true.
 */
package net.evvotec.anymeeting.meeting.data.datasource.hardware

import calls.CallsMonitor
import android.media.AudioDeviceInfo
import android.media.AudioManager
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import net.evvotec.anymeeting.meeting.data.datasource.hardware.call.AudioFocusMonitor
import net.evvotec.logger.LoggerFactory

class AudioStreamManager(
    private val audioManager: AudioManager,
    private val audioFocusMonitor: AudioFocusMonitor,
    callsMonitor: CallsMonitor,
) {

    private val logger = LoggerFactory.createLogger("AudioStreamManager", "Service call connection")

    /**
     * Emits true when either source reports a call. distinctUntilChanged drops repeats, so moving
     * from (true, false) to (false, true) gives no second emission.
     */
    val callsFlow = combine(audioFocusMonitor.inCall, callsMonitor.hasCalls()) { focusHasCall, monitorHasCall ->
        logger.d("audioFocusMonitor in call: $focusHasCall, callsMonitor has calls: $monitorHasCall")
        focusHasCall || monitorHasCall
    }.distinctUntilChanged()

    val inCallState = audioFocusMonitor.hasFocus

    fun hasHeadset(): Boolean {
        // Only wired, USB and analog line outputs count; Bluetooth outputs do not.
        val foundDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).any {
            it.type in arrayOf(
                AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                AudioDeviceInfo.TYPE_USB_HEADSET,
                AudioDeviceInfo.TYPE_WIRED_HEADSET,
                AudioDeviceInfo.TYPE_LINE_ANALOG,
            )
        }
        return foundDevices
    }

    fun setAudioMode(audioMode: Int) {
        // While the focus state is false, the requested mode is dropped without any error.
        if (inCallState.value) {
            audioManager.mode = audioMode
        }
    }

    fun setSpeakerphone(isOn: Boolean) {
        // Writes only when the value actually changes.
        if (audioManager.isSpeakerphoneOn != isOn) {
            audioManager.isSpeakerphoneOn = isOn
        }
    }

    fun releaseAudioFocus() {
        audioFocusMonitor.retryDelayedFocus()
    }
}
