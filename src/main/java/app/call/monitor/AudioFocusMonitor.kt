/*
 * Tracks whether this object holds transient voice-call audio focus and derives an in-call signal
 * from it. Collecting inCallFlow requests focus at start and abandons it on completion or
 * cancellation. Each focus result or callback goes through onAudioFocusChange into hasFocusState.
 * DelayedFocusFlow maps that state: holding focus gives false. Losing focus gives true only if,
 * 500 ms later, the audio mode is one of the call modes. requestFocusIfLost lets callers ask for
 * focus again while a collection is active.
 */
package app.call.monitor

import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import net.evvotec.logger.LoggerFactory

class AudioFocusMonitor(private val audioManager: AudioManager) : AudioManager.OnAudioFocusChangeListener {

    private val logger = LoggerFactory.createLogger(
        "AudioFocusMonitor",
        "Service call connection",
    )

    /**
     * Set by requestFocus and cleared by abandonFocus, so it is true only while focus has been
     * asked for and not yet given up. abandonFocus does nothing unless it is true.
     */
    private var focusRequested = false
    private var focusRequest: AudioFocusRequest? = null
    /**
     * Modes treated as "a call is using audio"; any other mode, such as MODE_NORMAL, counts as not
     * in a call.
     */
    private val audioModes = arrayOf(
        AudioManager.MODE_IN_CALL,
        AudioManager.MODE_IN_COMMUNICATION,
        AudioManager.MODE_RINGTONE
    )

    /**
     * Holds the latest gain or loss seen by onAudioFocusChange; it starts false before any
     * request.
     */
    private val hasFocusState = MutableStateFlow(false)

    private fun requestFocus() {
        // Any earlier request is released first, so at most one request is held at a time.
        abandonFocus()
        focusRequested = true

        val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setOnAudioFocusChangeListener(this)
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
                        .build()
                )
                .build()
            focusRequest?.let {
                audioManager.requestAudioFocus(it)
            } ?: AudioManager.AUDIOFOCUS_REQUEST_FAILED
        } else {
            @Suppress("DEPRECATION")
            audioManager.requestAudioFocus(
                this,
                AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            )
        }

        // The request result becomes a focus-change code so the same path as the system callback
        // sets the state. For example, GRANTED maps to GAIN and stores true. FAILED maps to LOSS,
        // and any other result (such as a delayed grant) maps to LOSS_TRANSIENT; both store false.
        val focusState = when {
            result == AudioManager.AUDIOFOCUS_REQUEST_FAILED -> AudioManager.AUDIOFOCUS_LOSS
            result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> AudioManager.AUDIOFOCUS_GAIN
            else -> AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
        }
        onAudioFocusChange(focusState)
    }

    private fun abandonFocus() {
        if (!focusRequested) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequest?.let {
                // The field is cleared before abandoning, so a repeated call finds null and skips
                // the abandon.
                focusRequest = null
                audioManager.abandonAudioFocusRequest(it)
            }
        } else {
            @Suppress("DEPRECATION")
            audioManager.abandonAudioFocus(this)
        }
        focusRequested = false
    }

    /**
     * Requests audio focus again if it was requested earlier, is not held now
     * and the audio mode is not one of the call modes.
     */
    fun requestFocusIfLost() {
        // It does nothing when focus was never requested, when focus is already held, or when
        // another call currently owns the audio mode.
        if (!focusRequested || hasFocusState.value || isAudioModeAllowed()) {
            return
        }
        requestFocus()
    }

    override fun onAudioFocusChange(focusChange: Int) {
        if (!isFocusGain(focusChange)) {
            // On any loss the mode is reset to normal. A later non-normal mode read by
            // DelayedFocusFlow therefore comes from elsewhere.
            audioManager.mode = AudioManager.MODE_NORMAL
        }
        logger.d("Has audio focus: ${isFocusGain(focusChange)}")
        hasFocusState.value = isFocusGain(focusChange)
    }

    private fun isAudioModeAllowed(): Boolean {
        return audioModes.contains(audioManager.mode)
    }

    private fun isFocusGain(focusChange: Int): Boolean {
        return focusChange == AudioManager.AUDIOFOCUS_GAIN ||
                focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT ||
                focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK ||
                focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE
    }

    fun getHasFocusState() = hasFocusState

    /**
     * StateFlow never completes by itself, so onCompletion here runs when the collector is
     * cancelled. That is where focus is abandoned.
     */
    val inCallFlow = DelayedFocusFlow(hasFocusState, this)
        .onStart { requestFocus() }
        .onCompletion { abandonFocus() }

    /**
     * Maps the focus state to an in-call state: holding focus means not in a call,
     * otherwise after 500 ms the current audio mode decides.
     */
    private class DelayedFocusFlow(
        private val upstream: Flow<Boolean>,
        private val monitor: AudioFocusMonitor
    ) : Flow<Boolean> {

        override suspend fun collect(collector: FlowCollector<Boolean>) {
            upstream.collect(FocusLossCollector(collector, monitor))
        }

        private class FocusLossCollector(
            private val downstream: FlowCollector<Boolean>,
            private val monitor: AudioFocusMonitor,
        ) : FlowCollector<Boolean> {

            override suspend fun emit(value: Boolean) {
                val hasFocus = if (value) {
                    false
                } else {
                    // The wait gives another call time to switch the audio mode after taking
                    // focus. While it suspends, the StateFlow keeps only its newest value for the
                    // next emit.
                    delay(500L)
                    monitor.logger.d("Lost focus, audioMode: ${monitor.getString(monitor.audioManager.mode)}")
                    monitor.isAudioModeAllowed()
                }

                downstream.emit(hasFocus)
            }
        }
    }

    private fun getString(mode: Int): String = when (mode) {
        AudioManager.MODE_INVALID -> "MODE_INVALID"
        AudioManager.MODE_CURRENT -> "MODE_CURRENT"
        AudioManager.MODE_NORMAL -> "MODE_NORMAL"
        AudioManager.MODE_RINGTONE -> "MODE_RINGTONE"
        AudioManager.MODE_IN_CALL -> "MODE_IN_CALL"
        AudioManager.MODE_IN_COMMUNICATION -> "MODE_IN_COMMUNICATION"
        AudioManager.MODE_CALL_SCREENING -> "MODE_CALL_SCREENING"
        else -> "Mode($mode)"
    }
}
