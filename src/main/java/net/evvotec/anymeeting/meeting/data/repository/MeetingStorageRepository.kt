/*
 * Keeps meeting preferences in three preference stores (user, app and debug), plus a custom
 * background image in the app's files directory. Getters read the stores on every access, with
 * defaults taken from RemoteConfig or the device locale when a key is unset. meetingSettings
 * builds a fresh settings snapshot each time it is read. uploadLogs joins that snapshot with call
 * rating data and the conference state before queueing a log upload.
 */
package net.evvotec.anymeeting.meeting.data.repository

import android.content.Context
import android.net.Uri
import device.DeviceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Locale
import media.ConferenceState2
import media.VideoFilter
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.data.cache.IDeviceIdStorage
import net.evvotec.anymeeting.common.data.cache.PrefsStorage
import net.evvotec.anymeeting.common.data.model.CallRatingData
import net.evvotec.anymeeting.extensions.ui.saveCustomBackground
import net.evvotec.anymeeting.janus.data.model.settings.FilterType
import net.evvotec.anymeeting.janus.data.model.settings.VideoQuality
import net.evvotec.anymeeting.meeting.data.model.RemoteConfig
import net.evvotec.logger.util.LogsUploadWorker
import repository.StorageRepository
import settings.MeetingSettings
import utils.PermissionUtils

class MeetingStorageRepository(
    private val appContext: Context,
    private val deviceIdStorage: IDeviceIdStorage,
    private val userPrefs: PrefsStorage,
    private val appPrefs: PrefsStorage,
    private val debugPrefs: PrefsStorage
) : StorageRepository {

    override val isDebugMode: Boolean
        get() = debugPrefs.getBoolean("DEBUG_MODE")

    /**
     * Locale equality compares country as well as language, so only a default of exactly ja_JP
     * turns the prompt off by default; a bare "ja" locale still defaults to true.
     */
    override val playMuteAudioPrompt: Boolean
        get() = userPrefs.getBoolean("PLAY_MUTE_AUDIO_PROMPT", Locale.getDefault() != Locale.JAPAN)

    /**
     * getOrNull guards against a stored ordinal that has no matching constant, for example 9,
     * which then falls back to NONE.
     */
    override val videoFilter: VideoFilter
        get() =
            VideoFilter(
                FilterType.values().getOrNull(userPrefs.getInt("VIDEO_FILTER_TYPE", 0))
                    ?: FilterType.NONE,
                userPrefs.getString("VIDEO_FILTER_RESOURCE")
            )

    /**
     * The type is stored by ordinal, so reordering FilterType constants would change what existing
     * stored values mean.
     */
    override fun setVideoFilter(filter: VideoFilter) {
        userPrefs.storeInt("VIDEO_FILTER_TYPE", filter.type.ordinal)
        userPrefs.storeString("VIDEO_FILTER_RESOURCE", filter.resource)
    }

    override val lastEmail: String?
        get() = appPrefs.getString("LAST_EMAIL")

    /**
     * The code and email go to appPrefs but the name goes to userPrefs, matching where lastEmail
     * and lastName read them back.
     */
    override fun storeLastMeetingInfo(meetingCode: String?, name: String?, email: String?) {
        appPrefs.storeString("LAST_MEETING_CODE", meetingCode)
        userPrefs.storeString("LAST_NAME", name)
        appPrefs.storeString("LAST_EMAIL", email)
    }

    /**
     * Values stored under individual keys overwrite whatever the MEETING_SETTINGS JSON holds, so
     * those keys win. If no JSON is stored, an empty MeetingSettings is filled instead.
     */
    override val meetingSettings: MeetingSettings
        get() = (userPrefs.getJsonData("MEETING_SETTINGS", MeetingSettings::class.java)
            ?: MeetingSettings()).apply {
                dscpEnabled = userPrefs.getBoolean("DSCP", RemoteConfig.getBoolean("enableDSCP"))
                hardwareAecEnabled = userPrefs.getBoolean("HARDWARE_AEC_ENABLED", true)
                iceTransports = userPrefs.getBoolean("ICE_TRANSPORTS", false)
                // This flag comes from debugPrefs, unlike the other settings here.
                useHwCodec = debugPrefs.getBoolean("USE_HW_CODEC", true)
                // The quality is stored as a numeric string index. A missing or non-numeric value
                // becomes -1, which getOrElse maps to DEFAULT, while "2" selects the third
                // VideoQuality constant.
                wifiVideoQuality = VideoQuality.values().getOrElse(
                    userPrefs.getString(R.string.settings_key_bandwidth_video_wifi)?.toIntOrNull()
                        ?: -1
                ) { VideoQuality.DEFAULT }
                cellularVideoQuality = VideoQuality.values().getOrElse(
                    userPrefs.getString(R.string.settings_key_bandwidth_video_cellular)?.toIntOrNull()
                        ?: -1
                ) { VideoQuality.DEFAULT }
                // RemoteConfig's Long is narrowed to Int, and the default is 0 when the remote
                // config gives no value.
                micVolume = userPrefs.getInt("MIC_VOLUME", RemoteConfig.getLong("defaultMicVolume", 0L).toInt())
                // Reads the same two keys that setVideoFilter writes.
                videoFilter = VideoFilter(
                    FilterType.values()[
                        userPrefs.getInt(
                            "VIDEO_FILTER_TYPE",
                            FilterType.NONE.ordinal
                        )
                    ],
                    userPrefs.getString("VIDEO_FILTER_RESOURCE")
                )
                playMuteAudioPrompt = userPrefs.getBoolean(
                    "PLAY_MUTE_AUDIO_PROMPT",
                    Locale.getDefault() != Locale.JAPAN
                )
                useConnectionService = userPrefs.getBoolean("USE_CONNECTION_SERVICE", true)
            }

    override val micVolume: Int
        get() = userPrefs.getInt("MIC_VOLUME", RemoteConfig.getLong("defaultMicVolume", 0L).toInt())

    override fun setMicVolume(volume: Int) {
        userPrefs.storeInt("MIC_VOLUME", volume)
    }

    override fun setPlayMuteAudioPrompt(value: Boolean) {
        userPrefs.storeBoolean("PLAY_MUTE_AUDIO_PROMPT", value)
    }

    /**
     * Does nothing unless the remote flag is on and a file is given. Email and name prefer the
     * rating data and otherwise fall back to the last stored values. Conference flags stay null
     * without a conference state, and isHost defaults to false.
     */
    override fun uploadLogs(
        context: Context,
        file: File?,
        data: CallRatingData?,
        conferenceState: ConferenceState2?
    ) {
        if (RemoteConfig.getBoolean("uploadFireStoreLogs") && file != null) {
            // Read once into a local, because each read of the property rebuilds the whole
            // settings object.
            val meetingSettings = meetingSettings
            LogsUploadWorker.enqueueRequest(
                context = context,
                file = file,
                email = data?.email ?: lastEmail,
                name = data?.name ?: lastName,
                meetingCode = data?.meetingCode,
                attendantId = data?.attendantId,
                attendantLoginId = data?.attendantLoginId,
                isDSCPEnabled = meetingSettings.dscpEnabled,
                isHardwarAecEnabled = meetingSettings.hardwareAecEnabled,
                wifiVideoQuality = meetingSettings.wifiVideoQuality.name.lowercase(),
                cellularVideoQuality = meetingSettings.cellularVideoQuality.name.lowercase(),
                isCameraEnabled = conferenceState?.isCameraOn,
                isMicEnabled = conferenceState?.isMicOn,
                isScreenSharingEnabled = conferenceState?.isScreenSharing,
                isHandRaisingEnabled = conferenceState?.isHandRaised,
                isRecording = conferenceState?.isRecording,
                isHost = data?.isHost ?: false,
                userAgent = PermissionUtils.getUserAgent(context),
                logTag = DeviceInfo.getLogTag(),
                version = "1.275.0",
                deviceId = deviceIdStorage.getDeviceId()
            )
        }
    }

    /**
     * Keeps a pipe-separated list with the newest entry first, capped at 50 entries. For example,
     * stored "b|a|c" plus "a" becomes "a|b|c", while adding "b" leaves it unchanged.
     */
    override fun addLastShortcut(shortcut: String) {
        val allLastShortcuts = userPrefs.getString("LAST_SHORTCUTS")
        allLastShortcuts?.let {
            // The check compares the shortcut with the first stored entry. If it is already first,
            // the list is left as it is.
            if (it.split('|').firstOrNull() != shortcut) {
                val mutableShortcuts = it.split('|').toMutableList()
                mutableShortcuts.remove(shortcut)
                mutableShortcuts.add(0, shortcut)
                userPrefs.storeString("LAST_SHORTCUTS", mutableShortcuts.take(50).joinToString("|"))
            }
            // Returning here keeps the first-entry write below from replacing an existing list.
            return
        }
        // Only reached when nothing is stored yet, so the list starts with this single shortcut.
        userPrefs.storeString("LAST_SHORTCUTS", shortcut)
    }

    override val lastName: String?
        get() = userPrefs.getString("LAST_NAME")

    /**
     * Returns the file name relative to filesDir, not an absolute path, and returns null unless
     * the file exists as a regular file.
     */
    override val customBackgroundPath: String?
        get() = File(appContext.filesDir, "custom_bg.png")
            .takeIf { it.exists() && it.isFile }
            ?.let { "custom_bg.png" }

    /**
     * Runs on the IO dispatcher. A null uri deletes the stored image and yields null. A successful
     * save yields the file name, and a false or null save result yields null.
     */
    override suspend fun storeCustomBackground(uri: Uri?) = withContext(Dispatchers.IO) {
        when {
            uri == null -> {
                appContext.deleteFile("custom_bg.png")
                null
            }
            appContext.saveCustomBackground(uri) == true -> "custom_bg.png"
            else -> null
        }
    }

    override val isDrivingModeViewed: Boolean
        get() = appPrefs.getBoolean("DRIVING_MODE_VIEWED")

    /**
     * Only ever sets the flag to true, and nothing in this class clears it again.
     */
    override fun markDrivingModeViewed() {
        appPrefs.storeBoolean("DRIVING_MODE_VIEWED", true)
    }
}
