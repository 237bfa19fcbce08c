/*
 * Wraps the platform audio manager for call handling by merging two call-activity sources into one
 * flag and applying audio mode and speakerphone changes. Mode changes are gated by the focus
 * monitor's has-focus state, and stop asks that monitor to regain focus if it was lost.
 */
package hardware

import android.media.AudioManager
import app.call.monitor.AudioFocusMonitor
import app.call.monitor.PhoneStateProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import net.evvotec.logger.LoggerFactory

class AudioStreamManager(
    private val audioManager: AudioManager,
    private val audioFocusMonitor: AudioFocusMonitor,
    phoneStateProvider: PhoneStateProvider,
) {
    private val logger = LoggerFactory.createLogger("AudioStreamManager", "Service call connection")

    val callsFlow: Flow<Boolean> = combine(
        audioFocusMonitor.inCallFlow,
        phoneStateProvider.getCallsFlow()
    ) { audioFocusMonitor, callsMonitor ->
        logger.d("audioFocusMonitor: $audioFocusMonitor, callsMonitor: $callsMonitor")
        // True when either source reports a call; distinctUntilChanged drops repeats, so true
        // followed by true emits only once.
        audioFocusMonitor || callsMonitor
    }.distinctUntilChanged()

    val canChangeMode: MutableStateFlow<Boolean> = audioFocusMonitor.getHasFocusState()


    fun setAudioMode(mode: Int) {
        // While this flag is false, the requested mode is silently ignored.
        if (canChangeMode.value) {
            audioManager.mode = mode
        }
    }

    fun setSpeakerphoneOn(on: Boolean) {
        if (audioManager.isSpeakerphoneOn != on) {
            audioManager.isSpeakerphoneOn = on
        }
    }

    @Suppress("DEPRECATION")
    fun isWiredHeadsetConnected(): Boolean {
        return audioManager.isWiredHeadsetOn
    }

    fun stop() {
        audioFocusMonitor.requestFocusIfLost()
    }
}
