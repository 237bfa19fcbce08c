/*
 * Holds the meeting's settings as flows and keeps them in step with the node behind a
 * SocketConnection. Some values are read straight off client.mediaFlow; others live in private
 * MutableStateFlows that the setters, applySettings and node events write to. resolveDependencies
 * must run first, because it fills the lateinit manager references that observeState and
 * applySettings read. observeState then launches a collector per setting in the given scope,
 * wiring node events, the audio-bridge flag freeSwitchState and the network type into that state.
 * Outgoing changes leave through dispatchMessage or request calls, several of which retry on
 * client.errorEvents.
 */
package app.network

import attendee.Attendant
import app.janus.listeners.AudioManager2
import janus.model.meeting.VideoCodecType
import app.call.config.CaptureSize
import errors.AppException
import app.call.participants.ParticipantListener
import app.meeting.session.JsonConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.serialization.serializer
import mapper.MultiShareConfigMapper
import media.MediaManager
import app.annotation.messages.MeetingAdminMessage
import app.janus.request.ToggleRecordingCommand
import app.annotation.messages.SignalingMessage
import app.call.media.BackgroundEffect
import app.call.media.FeatureList
import app.call.media.MeetingConfiguration
import app.call.media.MeetingSecuritySettings
import app.call.media.MultiShareConfig
import app.call.media.NetworkType
import app.call.media.PhoneInfo
import app.call.media.Quality
import app.call.media.RecordingState
import app.call.media.VideoQuality
import app.call.media.WebRtcConfiguration
import net.evvotec.logger.LoggerFactory
import app.annotation.messages.MeetingStateMessage
import app.janus.request.SetAutoEchoDetectionCommand
import app.janus.request.SetDenoiseLevelCommand
import app.janus.request.SetEchoDetectionCommand
import attendee2.AttendeeManager2
import rtc.media.PeerFactory
import janus.socket.NamedEventFilter
import janus.socket.SocketConnection
import app.util.emitNotNullTo
import app.util.emitTo
import app.util.emitToTransformed
import app.util.errorFlow
import app.util.launchEmitTo
import app.util.logErrors
import app.util.onChange
import app.util.resetOnCompletion
import app.util.resetToCurrentValue
import app.util.retryOn
import app.util.whenTrue
import video.VideoOutManager

class SettingsManager2(internal val client: SocketConnection, private val preferences: PeerFactory) :  SettingsManagerApi, DebugSettingsManager {
    private val logger = LoggerFactory.createLogger("SettingsManager", "Meeting connection")
    /**
     * Set by applySettings from playMutePrompts and logged by observeState once freeSwitchState
     * turns true; it starts as true.
     */
    override var muted: Boolean = true
    /**
     * Despite the name, this carries the media state's meetingPrivateChatEnabled flag, or null
     * while there is no media state.
     */
    override val mutedFlow: Flow<Boolean?> = client.mediaFlow.map { it?.meetingPrivateChatEnabled }
    override val userIdFlow: Flow<String?> = client.mediaFlow.map { it?.attendeeLoginUrl }
    override val resolutionFlow: Flow<PhoneInfo?> = client.mediaFlow.map { it?.phoneInfo }
    override val meetingTitle = MutableStateFlow<String?>(null)
    /**
     * Exposes speakerFlow, the Int written by setProgress, which starts at 0.
     */
    override val progress: Flow<Int>
        get() = speakerFlow
    override val meetingState: Flow<Boolean?> = client.connectedFlag
    override val speaker: Flow<VideoCodecType?>
        get() = speakerState
    private val backgroundEffect = MutableStateFlow(BackgroundEffect.NONE)
    private val securitySettings = MutableStateFlow<MeetingSecuritySettings?>(null)
    /**
     * Emits null until both the stored settings and mutedFlow are non-null. Otherwise private chat
     * stays allowed only when both agree: stored canUseMeetingPrivateChat true with mutedFlow
     * false yields false.
     */
    override val meetingSecuritySettings: Flow<MeetingSecuritySettings?> = securitySettings.combine(mutedFlow) { security, muted ->
        if (muted == null || security == null) {
            return@combine null
        }
        security.copy(canUseMeetingPrivateChat = muted && security.canUseMeetingPrivateChat)
    }
    /**
     * The Wi-Fi default (quality) and the other-network default (fallbackQuality) both start at
     * DEFAULT and are replaced by applySettings.
     */
    private var quality: VideoQuality = VideoQuality.DEFAULT
    private var fallbackQuality: VideoQuality = quality
    /**
     * An explicit request from setQuality. Null means the network-based default applies, and
     * applySettings puts it back to null.
     */
    private val qualityFlow = MutableStateFlow<VideoQuality?>(null)
    private val qualitySettingState = MutableStateFlow(quality)
    /**
     * Holds no data that is read. It is combined in observeState only so that new defaults from
     * applySettings re-run the quality choice.
     */
    private val qualityDefaults = MutableStateFlow(quality to fallbackQuality)
    override val qualitySetting: Flow<VideoQuality>
        get() = qualitySettingState
    /**
     * Starts at 12 and is overwritten with the count carried by max-video-feed-reached.
     */
    override val maxVideoFeeds = MutableStateFlow(12)
    override val feedLimitReached = MutableStateFlow(false)
    private val meetingLockedState = MutableStateFlow<Boolean?>(null)
    override val layoutState = MutableStateFlow(RecordingState())
    private val screenSharedState = MutableStateFlow(false)
    override val screenShared: Flow<Boolean>
        get() = screenSharedState
    /**
     * Reads screenSharedState, which setScreenSharing and the media state's
     * echoDetectionSettingValue both write.
     */
    override val isEchoCancellationEnabled: Boolean
        get() = screenSharedState.value
    override val recording = MutableStateFlow(false)
    override val multiShareConfig: Flow<MultiShareConfig> = client.mediaFlow.map { MultiShareConfigMapper.map(it) }
    override val bandwidthMode = MutableStateFlow(Quality.MEDIUM)
    override val connectionStatus: Flow<FeatureList?> = client.mediaFlow.map { it?.featureList }
    override val feedEvents: Flow<CaptureSize>
        get() = feedEventsState
    val participantCount = MutableStateFlow(0)
    /**
     * A SharedFlow with no replay, so a size emitted while nothing collects feedEvents is not
     * kept.
     */
    private val feedEventsState = MutableSharedFlow<CaptureSize>()
    /**
     * Cleared by applySettings and set by markResyncRequested, and it is never reset otherwise.
     */
    private var resyncRequested = false
    override val meetingLocked: Flow<Boolean?>
        get() = meetingLockedState
    private val speakerFlow = MutableStateFlow(0)
    /**
     * The debug clones of each attendee the attendee manager adds to the list; no setting raises it
     * from 0 in this version.
     */
    override val debugVideoCloneCount: Flow<Int> = MutableStateFlow(0)

    /**
     * Requires resolveDependencies to have run, since audioManager and videoOutManager are
     * lateinit. The network-based defaults are replaced and any explicit quality request is
     * dropped. Note that participantCount is fed from micVolume.
     */
    override fun applySettings(settings: MeetingConfiguration) {
        qualityFlow.value = null
        quality = settings.videoQualityWifi
        fallbackQuality = settings.videoQualityCellular
        qualityDefaults.value = quality to fallbackQuality
        muted = settings.playMutePrompts
        audioManager.setMuted(settings.isMuted)
        participantCount.value = settings.micVolume
        meetingLockedState.value = settings.isMeetingLocked
        videoOutManager.setVideoOutType(settings.filterType)
        resyncRequested = false
    }
    override fun setProgress(progress: Int){
        this.speakerFlow.value = progress
    }
    override suspend fun refreshSettings() {
        // Sends MeetingAdminMessage(9) without awaiting a reply, retrying up to 3 times on
        // client.errorEvents. collect suspends until that flow finishes.
        client.sendRequestWithoutResponse(MeetingAdminMessage(9), false).retryOn(client.errorEvents, 3).collect()
    }
    /**
     * Both participant callbacks are plain aliases, one for observeState and one for
     * resolveDependencies.
     */
    override fun onParticipantEvent(scope: CoroutineScope) = observeState(scope)
    override fun onParticipantsChanged(participants: List<ParticipantListener>) = resolveDependencies(participants)
    /**
     * Needs freeSwitchState, networkType and attendeeList from resolveDependencies. Each line
     * launches a separate collector in scope, so cancelling the scope stops them all. Calling this
     * twice doubles every collector.
     */
    override fun observeState(scope: CoroutineScope) {
        networkType.onChange { _, type -> logger.d("Network type changed: $type") }.launchIn(scope)
        // An explicitly requested quality wins over the network-based default.
        combine(networkType, qualityFlow, qualityDefaults) { requestedType, streamQuality, _ ->
            streamQuality ?: if (requestedType == NetworkType.WIFI) quality else fallbackQuality
        }.emitTo(qualitySettingState).launchIn(scope)
        // Each codec set through setSpeaker is pushed into the PeerFactory.
        speakerState.launchEmitTo(scope, preferences::setVideoCodec)
        securitySettings.resetToCurrentValue().launchIn(scope)
        // Clears the stored security settings to null when the bridge comes up, so
        // meetingSecuritySettings emits null until the node's update arrives.
        freeSwitchState.whenTrue { flowOf(null) }.emitTo(securitySettings).launchIn(scope)
        // Then they are asked for: the node answers with security-settings-updated.
        freeSwitchState.whenTrue { flow<Unit> { refreshSettings() } }.launchIn(scope)
        client.listenNodeEvent<MeetingSecuritySettings>(NamedEventFilter("security-settings-updated")).emitTo(securitySettings)
            .launchIn(scope)
        freeSwitchState.whenTrue { flowOf(muted) }.launchEmitTo(scope) { logger.d("Mute prompts enabled: $it") }
        // While the audio bridge is up, each microphone volume (participantCount) goes to it.
        freeSwitchState.whenTrue { participantCount }.launchEmitTo(scope, MicVolumeCollector(this)::collect)
        client.listenNodeEvent<String>(NamedEventFilter("meeting-title-updated")).emitNotNullTo(meetingTitle) { it }.launchIn(scope)

        // Null echo-detection values in the media state are skipped, so a setScreenSharing value
        // stays until the node reports one.
        client.mediaFlow.emitNotNullTo(screenSharedState) { it?.echoDetectionSettingValue }.launchIn(scope)

        client.mediaFlow.emitNotNullTo(bandwidthMode) { it?.denoiseSettingValue }.launchIn(scope)

        meetingLockedState.resetOnCompletion(null).launchIn(scope)

        client.listenNodeEvent<Boolean>(NamedEventFilter("meeting-locked-updated")).emitToTransformed(meetingLockedState) { it }
            .launchIn(scope)

        recording.resetToCurrentValue().launchIn(scope)

        layoutState.resetToCurrentValue().launchIn(scope)

        client.listenNodeEvent<RecordingState>(NamedEventFilter("recording-status")).emitTo(layoutState).launchIn(scope)

        // Once the audio bridge is up, the node is asked for the meeting's recording state.
        freeSwitchState.whenTrue {
            // The request is addressed with the current session's attendantId, or 0 when there is
            // no session, using code 11 and a 10-second timeout. Errors are logged through
            // logErrors.
            client.sendRequest(SignalingMessage(client.getCurrentSession()?.attendantId ?: 0L, 11), serializer<RecordingState>(), 10_000).logErrors(logger)
        }.emitTo(layoutState).launchIn(scope)

        feedLimitReached.resetToCurrentValue().launchIn(scope)

        maxVideoFeeds.resetToCurrentValue().launchIn(scope)

        // Each time the bridge comes up the limit flag is cleared, while maxVideoFeeds keeps its
        // last value.
        freeSwitchState.whenTrue { flowOf(false) }.launchEmitTo(scope) { feedLimitReached.value = it }

        // A null count becomes 0, so maxVideoFeeds can be 0 while feedLimitReached is true.
        client.listenNodeEvent<Int?>(NamedEventFilter("max-video-feed-reached")).map { it ?: 0 }.launchEmitTo(scope) {
            maxVideoFeeds.value = it
            feedLimitReached.value = true
        }

        client.observeTopic("below-max-video-feed").launchEmitTo(scope) { feedLimitReached.value = false }

        // This event is only logged and changes no state.
        client.listenNodeEvent<Int>(NamedEventFilter("max-video-limit-reached")).launchEmitTo(scope) {
            logger.d("Max video limit reached: $it")
        }
    }

    /**
     * Requires attendeeList from resolveDependencies. After emitting the size, it takes one
     * snapshot of attendees and sends SignalingMessage(id, 10) to everyone except the current
     * user. Ids that do not parse as Long, such as "abc", are skipped silently.
     */
    override suspend fun onScreenSizeChanged(size: CaptureSize) {
        feedEventsState.emit(size)
        attendeeList.first().filter { !it.isCurrentUser }.forEach {
            it.attendantId.toLongOrNull()?.let { attendeeId ->
                client.dispatchMessage(SignalingMessage(attendeeId, 10))
            }
        }
    }
    /**
     * The echo-detection command is sent for both values, while the auto-detection command is sent
     * only when value is true.
     */
    override fun setScreenSharing(value: Boolean) {
        screenSharedState.value = value
        client.dispatchMessage(SetEchoDetectionCommand(value))
        if (value) {
            client.dispatchMessage(SetAutoEchoDetectionCommand(value))
        }
    }

    override fun markResyncRequested() {
        resyncRequested = true
    }

    override fun isResyncRequested(): Boolean = resyncRequested
    override fun setSpeaker(speaker: VideoCodecType){
        speakerState.value = speaker
    }
    override fun setParticipantCount(count: Int){
        participantCount.value = count
    }
    override fun setBandwidthMode(quality: Quality) {
        // The command goes out before the local value changes, so bandwidthMode shows the
        // requested level before the node confirms it.
        client.dispatchMessage(SetDenoiseLevelCommand(quality))
        bandwidthMode.value = quality
    }
    override suspend fun sendSettings(settings: MeetingSecuritySettings) {
        val dataPayload = SignalingMessage(settings)
        // A serializer lookup failure is wrapped in AppException and then caught by the outer
        // catch, like any failure from sendRequest. Either way it becomes errorFlow(e), which then
        // passes through the same retry path.
        val responseFlow = try {
            val deserializer = try {
                JsonConfig.lenientJson.serializersModule.serializer<String>()
            } catch (e: Exception) {
                throw AppException("serializer not found", e)
            }
            this.client.sendRequest(
                dataPayload,
                deserializer,
                10_000
            )
        } catch (e: Exception) {
            errorFlow(e)
        }

        // Retries up to 4 times on client.errorEvents. The String response is discarded.
        responseFlow.retryOn(client.errorEvents, retries = 4).collect()
    }
    override fun applyPreferences(preferences: WebRtcConfiguration){
        // The parameter shadows the constructor's PeerFactory, so this.preferences is needed here.
        // The current codec is re-applied afterwards, even when it is still null.
        this.preferences.webRtcConfig = preferences
        this.preferences.setVideoCodec(speakerState.value)
    }
    /** Starts or stops the recording (toggle-recording): what the start/stop recording actions call. */
     override suspend fun refreshStatus() {
        client.sendRequestWithoutResponse(ToggleRecordingCommand(), false).retryOn(client.errorEvents, 3).collect()
    }
     override suspend fun sendMeetingTitle(title: String) {
        // Unlike the other requests, this one is not retried.
        client.sendRequestWithoutResponse(MeetingStateMessage(title), false).collect()
    }
    /** Locks or unlocks the meeting (set-meeting-locked): what the lock actions call with the new state. */
    override suspend fun setRecording(value: Boolean){
        client.sendRequestWithoutResponse(MeetingAdminMessage(value), false).retryOn(client.errorEvents, retries = 3).collect()
    }
    override fun setRecordingActive() {
        recording.value = true
    }

    override fun setQuality(quality: VideoQuality) {
        this.qualityFlow.value = quality
    }
    override fun resolveDependencies(list: List<ParticipantListener>) {
        // Each manager must be in the list: firstOrNull gives null for a missing one and the cast
        // then throws. When several match, the first one is used.
        freeSwitchState = (list.firstOrNull { it is MediaManager } as MediaManager).freeSwitchState
        attendeeList = (list.firstOrNull { it is AttendeeManager2 } as AttendeeManager2).attendeeSets
        networkType = (list.firstOrNull { it is MeetingNetwork } as MeetingNetwork).observeEvents()
        videoOutManager = list.firstOrNull { it is VideoOutManager } as VideoOutManager
        audioManager = list.firstOrNull { it is AudioManager2 } as AudioManager2
    }

    private lateinit var videoOutManager: VideoOutManager
    private lateinit var attendeeList: Flow<Collection<Attendant>>
    private lateinit var audioManager: AudioManager2
    private lateinit var networkType: Flow<NetworkType>
    private lateinit var freeSwitchState: Flow<Boolean>

    /**
     * Written by setSpeaker and read by both speaker and applyPreferences.
     */
    private val speakerState = MutableStateFlow<VideoCodecType?>(null)
}
