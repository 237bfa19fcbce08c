/*
 * Declares the meeting-settings contract that SettingsManager2 implements: flows that callers
 * observe, setters that change local state or send commands, and suspend calls that send requests
 * to the node. As a ParticipantListener, it gets its collaborating managers through
 * resolveDependencies before observeState starts collecting.
 */
package app.network

import janus.model.meeting.VideoCodecType
import app.call.config.CaptureSize
import app.call.participants.ParticipantListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import app.call.media.FeatureList
import app.call.media.MeetingConfiguration
import app.call.media.MeetingSecuritySettings
import app.call.media.MultiShareConfig
import app.call.media.PhoneInfo
import app.call.media.Quality
import app.call.media.RecordingState
import app.call.media.VideoQuality
import app.call.media.WebRtcConfiguration

/**
 * Quản lý cài đặt cuộc họp: chất lượng video, cài đặt bảo mật, trạng thái ghi hình và giới hạn video.
 */
interface SettingsManagerApi: ParticipantListener {
    /**
     * In SettingsManager2 this also drops any quality chosen with setQuality and clears the resync
     * flag.
     */
    fun applySettings(settings: MeetingConfiguration)
    fun setProgress(progress: Int)
    suspend fun refreshSettings()
    /**
     * Launches long-lived collectors in scope, and call it once, only after resolveDependencies.
     */
    fun observeState(scope: CoroutineScope)
    suspend fun onScreenSizeChanged(size: CaptureSize)
    val mutedFlow: Flow<Boolean?>
    val userIdFlow: Flow<String?>
    val resolutionFlow: Flow<PhoneInfo?>
    val multiShareConfig: Flow<MultiShareConfig>
    val meetingTitle: Flow<String?>
    val speaker: Flow<VideoCodecType?>
    val progress: Flow<Int>
    val meetingSecuritySettings: Flow<MeetingSecuritySettings?>
    fun setScreenSharing(value: Boolean)
    fun setSpeaker(speaker: VideoCodecType)
    fun setParticipantCount(count: Int)
    fun setBandwidthMode(quality: Quality)
    suspend fun sendSettings(settings: MeetingSecuritySettings)
    fun applyPreferences(preferences: WebRtcConfiguration)
    suspend fun refreshStatus()
    suspend fun sendMeetingTitle(title: String)
    suspend fun setRecording(value: Boolean)
    fun setRecordingActive()
    /**
     * In SettingsManager2 this is plain state, applied from playMutePrompts, and it is not sent to
     * the node.
     */
    var muted: Boolean
    fun setQuality(quality: VideoQuality)
    /**
     * In SettingsManager2 this is the last count from max-video-feed-reached, with 12 until one
     * arrives.
     */
    val maxVideoFeeds: StateFlow<Int>
    val feedLimitReached: StateFlow<Boolean>
    val screenShared: Flow<Boolean?>
    /** The echo-detection setting as it stands now (what screenShared carries). */
    val isEchoCancellationEnabled: Boolean
    val recording: Flow<Boolean?>
    val bandwidthMode: Flow<Quality?>
    val connectionStatus: Flow<FeatureList?>
    val feedEvents: Flow<CaptureSize>
    val meetingState: Flow<Boolean?>
    val layoutState: StateFlow<RecordingState>
    val qualitySetting: Flow<VideoQuality?>
    val meetingLocked: Flow<Boolean?>
    /**
     * The list must hold a MediaManager, AttendeeManager2, MeetingNetwork, VideoOutManager and
     * AudioManager2, because SettingsManager2 casts each lookup without a null check.
     */
    fun resolveDependencies(list: List<ParticipantListener>)

    /**
     * The flag stays set until the next applySettings in SettingsManager2.
     */
    fun markResyncRequested()

    fun isResyncRequested(): Boolean
}
