/*
 * Publishes the device audio mode into a state flow and exposes whether it is a call or
 * communication mode. startMonitoring seeds the state with the current mode. On Android S and
 * later it then registers a mode-change listener on the main thread; before S it launches a
 * one-shot poll that waits out ringtone mode. modeListener holds either the listener or the poll
 * Job, and stopMonitoring releases whichever it is. Collecting inCallMode starts and stops this
 * monitoring.
 */
package net.evvotec.anymeeting.meeting.data.datasource.hardware.call

import android.media.AudioManager
import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.isActive
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory

class AudioManagerCallModeMonitor(
    private val audioManager: AudioManager
) {
    private val ringtoneScope: CoroutineScope = CoroutineScope(
        context = Dispatchers.Main
    )
    private val inCallModes: Array<Int> = arrayOf(
        AudioManager.MODE_IN_CALL,
        AudioManager.MODE_IN_COMMUNICATION
    )
    private val logger: AppLogger = LoggerFactory.createLogger(
        "AudioFocusMonitor",
        "Service call connection"
    )

    private var modeListener: Any? = null
    /**
     * Read once at construction; equal values are conflated, so republishing the same mode emits
     * nothing new.
     */
    private val modeState: MutableStateFlow<Int> = MutableStateFlow(
        value = audioManager.mode
    )

    private val inCallModeFlow: Flow<Boolean> = modeState
        .map { mode -> mode in inCallModes }
        .onStart { startMonitoring() }
        .onCompletion { stopMonitoring() }
    val inCallMode: Flow<Boolean>
        get() = inCallModeFlow

    private fun publishMode(mode: Int) {
        logger.d("current audio mode: ${mode.toAudioModeText()}")
        modeState.value = mode
    }

    /**
     * Used only for log text; unknown codes show as their number.
     */
    private fun Int.toAudioModeText(): String = when (this) {
        AudioManager.MODE_INVALID -> "MODE_INVALID"
        AudioManager.MODE_CURRENT -> "MODE_CURRENT"
        AudioManager.MODE_NORMAL -> "MODE_NORMAL"
        AudioManager.MODE_RINGTONE -> "MODE_RINGTONE"
        AudioManager.MODE_IN_CALL -> "MODE_IN_CALL"
        AudioManager.MODE_IN_COMMUNICATION -> "MODE_IN_COMMUNICATION"
        AudioManager.MODE_CALL_SCREENING -> "MODE_CALL_SCREENING"
        else -> "Mode($this)"
    }

    fun startMonitoring() {
        publishMode(mode = audioManager.mode)
        // Clearing any earlier listener or Job here means repeated calls, from a collector and
        // from AudioFocusMonitor, keep only one active.
        stopMonitoring()
        val listener = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AudioManager.OnModeChangedListener { mode: Int -> publishMode(mode) }
                .also { listener: AudioManager.OnModeChangedListener ->
                    modeListener = listener
                    audioManager.addOnModeChangedListener(Dispatchers.Main.asExecutor(), listener)
                }
        } else {
            // No mode change callbacks before Android S: poll while the ringtone mode lasts
            flow<Any?> {
                // Example: a ringtone lasting 2.5 s is checked at 0, 1, 2 and 3 s, and the new
                // mode is published after about 3 s. If the mode isn't ringtone at the start, it
                // is published at once and the Job ends.
                while (currentCoroutineContext().isActive &&
                    audioManager.mode == AudioManager.MODE_RINGTONE
                ) {
                    delay(1000L)
                }
                publishMode(mode = audioManager.mode)
            }.launchIn(ringtoneScope)
        }
        // On S and later this repeats the assignment made in also; below S it stores the Job
        // returned by launchIn.
        modeListener = listener
    }

    fun stopMonitoring() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (modeListener as? AudioManager.OnModeChangedListener)?.let { listener ->
                audioManager.removeOnModeChangedListener(listener)
            }
        } else {
            (modeListener as? Job)?.cancel()
        }
        // Cleared in every case, so a second stop finds nothing to release.
        modeListener = null
    }
}
