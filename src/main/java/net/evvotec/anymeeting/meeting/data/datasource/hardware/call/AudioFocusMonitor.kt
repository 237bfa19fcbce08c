/*
 * Tracks whether the app holds transient voice-call audio focus, and turns that into an in-call
 * signal. Collecting inCall requests focus in onStart and abandons it in onCompletion. Each
 * request result, and every later system callback, goes through onAudioFocusChange, which writes
 * hasFocusState. The flow then gives a constant false while focus is held, and follows the
 * call-mode monitor's in-call flag while focus is lost.
 */
package net.evvotec.anymeeting.meeting.data.datasource.hardware.call

import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory

class AudioFocusMonitor(
    private val audioManager: AudioManager,
    private val callModeMonitor: AudioManagerCallModeMonitor
) : AudioManager.OnAudioFocusChangeListener {

    private val logger: AppLogger = LoggerFactory.createLogger(
        "AudioFocusMonitor",
        "Service call connection"
    )
    /**
     * StateFlow skips equal values, so repeated losses don't restart the inner flow of
     * flatMapLatest.
     */
    private val hasFocusState = MutableStateFlow(value = false)
    val hasFocus: MutableStateFlow<Boolean>
        get() = hasFocusState

    private var focusRequested: Boolean = false
    private var focusRequest: AudioFocusRequest? = null

    /**
     * Each switch cancels the previous branch, and the mode monitor's own onStart and onCompletion
     * start and stop mode monitoring with it.
     */
    private val inCallFlow: Flow<Boolean> = hasFocus.flatMapLatest { hasFocus ->
        if (hasFocus) {
            logger.d("Gain audio focus")
            flowOf(value = false)
        } else {
            // Example: if the mode turns in-call while focus is lost, true is held for 600 ms; if
            // focus returns first, this branch is dropped and false is emitted; a false mode
            // passes with no delay.
            logger.d("Lost audio focus")
            // Hold back the in-call state while focus is still lost
            callModeMonitor.inCallMode
                .debounce { inCall -> if (inCall && !hasFocusState.value) 600L else 0L }
        }
    }.onStart { requestFocus() }
        .onCompletion { abandonFocus() }

    val inCall: Flow<Boolean>
        get() = inCallFlow

    private fun requestFocus() {
        // Abandoning first makes a repeated request replace the earlier one.
        abandonFocus()
        focusRequested = true
        // Delayed gain is accepted, so the system may answer DELAYED and report the grant later
        // through this listener.
        focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setOnAudioFocusChangeListener(this)
            .setAcceptsDelayedFocusGain(true)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .build()
            )
            .build()
        val focusState = focusRequest?.let { request ->
            audioManager.requestAudioFocus(request)
        } ?: AudioManager.AUDIOFOCUS_REQUEST_FAILED
        // The result becomes a focus-change code so that it takes the same path as system
        // callbacks; only FAILED yields AUDIOFOCUS_LOSS, which retryDelayedFocus checks for.
        val focusChange = when (focusState) {
            AudioManager.AUDIOFOCUS_REQUEST_FAILED -> {
                // A refused or delayed request starts call-mode monitoring, so that the mode can
                // show what took the audio.
                callModeMonitor.startMonitoring()
                AudioManager.AUDIOFOCUS_LOSS
            }

            AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> {
                AudioManager.AUDIOFOCUS_GAIN
            }

            AudioManager.AUDIOFOCUS_REQUEST_DELAYED -> {
                callModeMonitor.startMonitoring()
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
            }

            else -> {
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
            }
        }
        onAudioFocusChange(focusChange)
    }

    private fun abandonFocus() {
        // A second abandon, for example from requestFocus and then onCompletion, does nothing.
        if (focusRequested) {
            callModeMonitor.stopMonitoring()
            focusRequest?.let { request ->
                focusRequest = null
                audioManager.abandonAudioFocusRequest(request)
            }
            focusRequested = false
        }
    }

    fun retryDelayedFocus() {
        // Retries only while a request is active and the last change was AUDIOFOCUS_LOSS, from a
        // refused request or a permanent-loss callback; delayed and transient losses don't
        // qualify.
        if (focusRequested && focusChangeState == AudioManager.AUDIOFOCUS_LOSS) {
            requestFocus()
        }
    }

    private var focusChangeState: Int = AudioManager.AUDIOFOCUS_NONE

    override fun onAudioFocusChange(focusChange: Int) {
        // Every gain variant counts as focus; loss codes, AUDIOFOCUS_NONE and unknown values count
        // as none.
        val hasFocus: Boolean = when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE -> true

            else -> false
        }
        logger.d("Has audio focus: $hasFocus, current=$focusChange")
        focusChangeState = focusChange
        hasFocusState.value = hasFocus
    }
}
