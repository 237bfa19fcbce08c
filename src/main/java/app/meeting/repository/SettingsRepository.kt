/*
 * Implements CallRatingStore on three PrefsStorage stores: userPrefs holds most values,
 * meetingPrefs holds the last meeting code and email, the DRIVING_MODE_VIEWED flag and the logs
 * id, and debugPrefs holds the codec and debug flags. Several methods share keys. getStarRating
 * and getCallSecurity both read MIC_VOLUME, and saveFeedback writes the LAST_NAME and LAST_EMAIL
 * values that getComment, getSessionId and submitRating read back. setAnonymous writes the
 * PLAY_MUTE_AUDIO_PROMPT flag that isSubmitted and getCallSecurity read. submitRating combines
 * getCallSecurity, the feedback data and these stored values into one queued log upload.
 */
package app.meeting.repository

import android.content.Context
import androidx.lifecycle.LiveData
import app.api.RemoteConfigManager
import app.call.media.MeetingSecuritySettings
import app.call.media.BackgroundEffect
import app.call.media.VideoQuality
import app.livedata3.mapTo
import app.meeting.state.CallRatingStore
import app.meeting3.MeetingSettings
import config.server.ServerConfig
import java.io.File
import java.util.Locale
import java.util.Random
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.data.cache.PrefsStorage
import net.evvotec.anymeeting.common.data.model.CallRatingData
import net.evvotec.logger.util.LogsUploadWorker
import util.getDeviceName

/**
 * Holds no state of its own beyond the three stores; every read goes to a store, so a value
 * written by one call is seen by the next.
 */
internal class SettingsRepository(
    private val userPrefs: PrefsStorage,
    private val meetingPrefs: PrefsStorage,
    private val debugPrefs: PrefsStorage
) : CallRatingStore {

    /**
     * Falls back to the remote defaultMicVolume value, narrowed from Long to Int, when MIC_VOLUME
     * has never been stored.
     */
    override fun getStarRating() = userPrefs.getInt(
        "MIC_VOLUME",
        RemoteConfigManager.getLong("defaultMicVolume").toInt()
    )

    override fun setStarRating(i: Int) {
        userPrefs.storeInt("MIC_VOLUME", i)
    }

    /**
     * The code and email go to meetingPrefs and the name to userPrefs, which are the stores
     * getSessionId, getComment and submitRating read from.
     */
    override fun saveFeedback(meetingCode: String?, name: String, email: String?) {
        meetingPrefs.storeString("LAST_MEETING_CODE", meetingCode)
        userPrefs.storeString("LAST_NAME", name)
        meetingPrefs.storeString("LAST_EMAIL", email)
    }

    /**
     * Starts from the MEETING_SETTINGS JSON, or a default MeetingSettings when that returns null.
     * It then overwrites selected fields from separate keys, so those keys win over anything
     * stored in the JSON.
     */
    override fun getCallSecurity(): MeetingSettings {
        val settings = userPrefs.getJsonData("MEETING_SETTINGS", MeetingSettings::class.java)
            ?: MeetingSettings()
        settings.enableDSCP = userPrefs.getBoolean("DSCP", RemoteConfigManager.getBoolean("enableDSCP"))
        settings.enableHardwareAEC = userPrefs.getBoolean("HARDWARE_AEC_ENABLED", true)
        settings.iceTransportsRelay = userPrefs.getBoolean("ICE_TRANSPORTS", false)
        settings.useHWCodecs = debugPrefs.getBoolean("USE_HW_CODEC", true)
        // Reset to DEFAULT first, so a missing key yields DEFAULT rather than whatever the JSON
        // held.
        settings.videoQualityWifi = VideoQuality.DEFAULT
        userPrefs.getString(R.string.settings_key_bandwidth_video_wifi)?.apply {
            // The value is a string index into VideoQuality.values(): "1" selects values()[1],
            // while "abc" becomes -1 and any index past lastIndex fails the range check; both give
            // DEFAULT.
            val quality = this.toIntOrNull() ?: -1
            settings.videoQualityWifi = if (quality >= 0 && quality <= VideoQuality.values().lastIndex)
                VideoQuality.values()[quality] else VideoQuality.DEFAULT
        }
        settings.videoQualityCellular = VideoQuality.DEFAULT
        userPrefs.getString(R.string.settings_key_bandwidth_video_cellular)?.apply {
            val quality = this.toIntOrNull() ?: -1
            settings.videoQualityCellular = if (quality >= 0 && quality <= VideoQuality.values().lastIndex)
                VideoQuality.values()[quality] else VideoQuality.DEFAULT
        }
        settings.micVolume = userPrefs.getInt("MIC_VOLUME", RemoteConfigManager.getLong("defaultMicVolume").toInt())
        // The stored ordinal indexes the enum directly, so it must stay within the range of
        // BackgroundEffect.values().
        settings.videoFilterType = BackgroundEffect.values()[userPrefs.getInt("VIDEO_FILTER_TYPE", BackgroundEffect.NONE.ordinal)]
        // Defaults to true unless the default locale equals Locale.JAPAN exactly, so ja_JP gives
        // false while a plain ja locale still gives true.
        settings.playPrompt = userPrefs.getBoolean("PLAY_MUTE_AUDIO_PROMPT", Locale.getDefault() != Locale.JAPAN)
        settings.useConnectionService = userPrefs.getBoolean("USE_CONNECTION_SERVICE", true)
        return settings
    }

    override fun setSession(type: BackgroundEffect) {
        userPrefs.storeInt("VIDEO_FILTER_TYPE", type.ordinal)
    }

    /**
     * Emits on each change of VIDEO_FILTER_TYPE, turning the stored ordinal back into a
     * BackgroundEffect, the reverse of what setSession stores.
     */
    override fun observeSession(): LiveData<BackgroundEffect> {
        return userPrefs.observerPrefInt("VIDEO_FILTER_TYPE", BackgroundEffect.NONE.ordinal)
            .mapTo { BackgroundEffect.values()[it] }
    }

    override fun getSessionId(): String? {
        return meetingPrefs.getString("LAST_EMAIL")
    }

    override fun getComment(): String? {
        return userPrefs.getString("LAST_NAME")
    }

    override fun isSubmitted(): Boolean {
        return userPrefs.getBoolean("PLAY_MUTE_AUDIO_PROMPT", Locale.getDefault() != Locale.JAPAN)
    }

    /**
     * Keeps LAST_SHORTCUTS as a most-recent-first list joined by '|'; nothing is written when the
     * shortcut is already first.
     */
    override fun setSessionId(shortcut: String) {
        val lastShortcuts = userPrefs.getString("LAST_SHORTCUTS")
        if (lastShortcuts == null) {
            userPrefs.storeString("LAST_SHORTCUTS", shortcut)
        } else if (lastShortcuts.split('|').first() != shortcut) {
            // Move the shortcut to the front of the "|"-separated list
            val list: MutableList<String> = lastShortcuts.split('|').toMutableList()
            // Dropping the earlier occurrence keeps each shortcut once: with "a|b|c" and "b" the
            // result is "b|a|c".
            list.remove(shortcut)
            list.add(0, shortcut)
            // Caps the list at 50 entries by dropping the oldest ones at the tail.
            val newPart = list.take(50).joinToString("|")
            userPrefs.storeString("LAST_SHORTCUTS", newPart)
        }
    }

    override fun isRatingRequired(): Boolean {
        return meetingPrefs.getBoolean("DRIVING_MODE_VIEWED")
    }

    /**
     * Stores the same DRIVING_MODE_VIEWED flag that isRatingRequired returns, so that method
     * returns true afterwards.
     */
    override fun clearSession() {
        meetingPrefs.storeBoolean("DRIVING_MODE_VIEWED", true)
    }

    override fun setAnonymous(bool: Boolean) {
        userPrefs.storeBoolean("PLAY_MUTE_AUDIO_PROMPT", bool)
    }

    override fun isActive(): Boolean {
        return debugPrefs.getBoolean("DEBUG_MODE")
    }

    /**
     * Queues one LogsUploadWorker request only when the remote upload flag is on and a logs file
     * is given; otherwise it does nothing.
     */
    override fun submitRating(
        context: Context,
        logsFile: File?,
        feedbackObject: CallRatingData?,
        callSecurity: MeetingSecuritySettings?
    ) {
        if (RemoteConfigManager.getBoolean("uploadFireStoreLogs") && logsFile != null) {
            val meetingSettings = getCallSecurity()
            val SDK_VERSION = "1.254.0"
            // Feedback values win. Email and name fall back to the stored LAST_EMAIL and
            // LAST_NAME, while meetingCode and attendantId stay null when there is no feedback.
            val email: String? = feedbackObject?.email ?: meetingPrefs.getString("LAST_EMAIL")
            val name = feedbackObject?.name ?: userPrefs.getString("LAST_NAME")
            val meetingCode = feedbackObject?.meetingCode
            val attendantId = feedbackObject?.attendantId
            val enableDSCP = meetingSettings.enableDSCP
            val iceTransportsRelay = meetingSettings.iceTransportsRelay
            val videoQualityCellular = meetingSettings.videoQualityCellular.name.lowercase()
            val videoQualityWifi = meetingSettings.videoQualityWifi.name.lowercase()
            // The callSecurity fields stay null when no settings are passed and are handed on as
            // nullable.
            val canMuteOthers = callSecurity?.canMuteOthers
            val autoLockMeeting = callSecurity?.autoLockMeeting
            val canUnmuteAudio = callSecurity?.canUnmuteAudio
            val canShareScreenOrVideo = callSecurity?.canShareScreenOrVideo
            val canUnmuteWebcam = callSecurity?.canUnmuteWebcam
            val isHost = feedbackObject?.isHost ?: false
            val deviceName = context.getDeviceName()
            val environmentName = ServerConfig.environmentName
            // Persistent random id that groups uploaded logs of this installation
            var id = meetingPrefs.getLong("LOGS_ID")
            // A stored 0 counts as absent, so a random id is drawn and saved once and reused by
            // later uploads.
            if (id == 0L) {
                id = Math.abs(Random().nextLong())
                meetingPrefs.storeLong("LOGS_ID", id)
            }
            // Arguments are positional and many neighbours share types such as Boolean? or
            // String?, so a swapped pair would still compile; the order must match enqueueRequest.
            LogsUploadWorker.enqueueRequest(
                context,
                logsFile,
                email,
                name,
                meetingCode,
                attendantId,
                enableDSCP,
                iceTransportsRelay,
                videoQualityCellular,
                videoQualityWifi,
                canMuteOthers,
                autoLockMeeting,
                canUnmuteAudio,
                canShareScreenOrVideo,
                canUnmuteWebcam,
                isHost,
                deviceName,
                environmentName,
                SDK_VERSION,
                id
            )
        }
    }

}
