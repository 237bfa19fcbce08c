/*
 * Keeps the meeting's volume-muted flag in step with the call stream's volume. checkVolume reads
 * the volume of the Bluetooth or the voice-call stream, depending on the device type in
 * participantsState. It runs when any system setting changes and, debounced, when
 * participantsState changes. start registers the settings observer and the LiveData observers
 * once, and stop unregisters only the settings observer.
 */
package net.evvotec.anymeeting.meeting.ui.service.observers

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.provider.Settings
import androidx.lifecycle.LifecycleOwner
import net.evvotec.anymeeting.extensions.livedata.debounce
import net.evvotec.anymeeting.extensions.livedata.distinctUntilChanged2
import net.evvotec.anymeeting.extensions.livedata.map2
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDeviceType
import net.evvotec.logger.LoggerFactory
import meeting.config.MeetingStateStore
import net.evvotec.anymeeting.ui.features.main.ActiveStateFilter

class VolumeChangeObserver(
    private val context: Context,
    private val meetingInteractor: MeetingStateStore
) {

    private val logger = LoggerFactory.createLogger("VolumeChangeObserver", "UI")

    private val audioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

    private var settingsObserver: VolumeSettingsObserver? = null

    private var muted = false

    /**
     * Stores the inverse of the mapped conference state. The flag only controls the debug log in
     * checkVolume.
     */
    private fun updateMuted(value: Boolean) {
        muted = !value
    }

    fun checkVolume() {
        val streamType =
            if (meetingInteractor.participantsState.getValue()?.type == AudioDeviceType.BLUETOOTH) {
                // Bluetooth SCO stream
                6
            } else {
                AudioManager.STREAM_VOICE_CALL
            }
        val volume = audioManager?.getStreamVolume(streamType)
        if (muted) {
            logger.d("Changed volume=$volume, device=${meetingInteractor.participantsState.value}")
        }
        volume?.let {
            // The stream floor comes from the platform only for the voice-call stream on Android P
            // and later; otherwise it is 1. Example: volume 1 with floor 1 sets muted; volume 2
            // does not.
            val minVolume =
                if (streamType != 6 &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                    audioManager != null
                ) {
                    audioManager.getStreamMinVolume(streamType)
                } else {
                    1
                }
            // A missing AudioManager leaves volume null, so the muted flag is not touched.
            meetingInteractor.setVolumeMuted(it <= minVolume)
        }
    }

    fun start(lifecycleOwner: LifecycleOwner) {
        // A call made while an observer is registered does nothing. Each call made after stop
        // registers again and adds these LiveData observers again.
        if (settingsObserver == null) {
            settingsObserver = VolumeSettingsObserver().also {
                // Descendant URIs are included, so a change to any entry under the System settings
                // URI triggers checkVolume.
                context.contentResolver.registerContentObserver(
                    Settings.System.CONTENT_URI,
                    true,
                    it
                )
            }
            meetingInteractor.participantsState.debounce(1000L)
                .observe(lifecycleOwner) { checkVolume() }
            meetingInteractor.conferenceState
                .map2 { ActiveStateFilter(it) }
                .distinctUntilChanged2()
                .observe(lifecycleOwner, ::updateMuted)
        }
    }

    fun stop() {
        settingsObserver?.let { context.contentResolver.unregisterContentObserver(it) }
        settingsObserver = null
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that calls start, and onChange
     * runs on that thread.
     */
    private inner class VolumeSettingsObserver : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            checkVolume()
        }
    }
}
