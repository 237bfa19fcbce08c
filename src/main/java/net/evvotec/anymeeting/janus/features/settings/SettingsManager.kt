/*
 * Keeps the meeting's settings as state flows, fills them from socket events and media state, and
 * sends setting changes back over the socket connection. bindManagers must run before observe,
 * applySettings or onScreenSizeChanged, because it sets the lateinit fields those methods use from
 * the other components. observe then launches, in the given scope, one pipeline per setting that
 * routes node events, handle updates or freeSwitchState-gated collectors into the matching flow.
 * Most setters update a local flow and send a message. The suspend senders run a request flow to
 * completion and route its failures to the connection's requestErrors.
 */
package net.evvotec.anymeeting.janus.features.settings

import media.IMediaManager
import audio.IAudioManager
import requests.ConferenceEvent
import requests.SetMeetingTitle
import requests.SlowlinkEvent
import video.IVideoOutManager
import storage.SettingsStore
import settings.IMeetingNetworkManager
import settings.ISettingsManager
import model.Attendee
import messages.ConferenceRequest
import messages.EnableEchoLoop
import messages.SetDenoiseLevel
import messages.SetEchoLoop
import messages.SetJoinBeforeHost
import screen.VideoSize
import state.ConferenceState2
import state.ConferenceStatus
import state.MediaSettings
import state.RecordingStatus
import state.SettingsUpdate
import component.IComponent
import attendee.IAttendeeManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import net.evvotec.anymeeting.janus.data.datasource.network.socket.NodeMessageFilter
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.RequestError
import net.evvotec.anymeeting.janus.data.model.meeting.VideoCodecType
import net.evvotec.anymeeting.janus.data.model.settings.DenoiseLevel
import net.evvotec.anymeeting.janus.data.model.settings.FilterType
import net.evvotec.anymeeting.janus.data.model.settings.NetworkType
import net.evvotec.anymeeting.janus.data.model.settings.VideoQuality
import net.evvotec.anymeeting.janus.util.emitRequestErrors
import net.evvotec.anymeeting.janus.util.emitTo
import net.evvotec.anymeeting.janus.util.emitTransformedTo
import net.evvotec.anymeeting.janus.util.launchEmit
import net.evvotec.anymeeting.janus.util.launchEmitTo
import net.evvotec.anymeeting.janus.util.onChange
import net.evvotec.anymeeting.janus.util.resetOnCompletion
import net.evvotec.anymeeting.janus.util.resetOnCompletionWithCurrent
import net.evvotec.anymeeting.janus.util.whenTrue
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory

/**
 * socketConnection is both the source of incoming events and the sink for outgoing messages.
 * settingsStore receives the video codec and the media settings to persist.
 */
internal class SettingsManager(
    private val socketConnection: SocketConnection,
    private val settingsStore: SettingsStore
) : ISettingsManager {

    private val logger: AppLogger = LoggerFactory.createLogger(
        "SettingsManager",
        "Meeting connection"
    )

    /**
     * Set only by bindManagers. Reading any of these five before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var freeSwitchState: Flow<Boolean>
    private lateinit var attendeeList: Flow<Collection<Attendee>>
    private lateinit var networkType: Flow<NetworkType?>
    private lateinit var videoOutManager: IVideoOutManager
    private lateinit var audioManager: IAudioManager

    /**
     * This is the same flow instance as the connection's own connected state, so reads and writes
     * here act on the connection itself.
     */
    override val socketConnected: MutableStateFlow<Boolean> = socketConnection.connected

    /**
     * True after markSettingsDirty, and false again once applySettings has run.
     */
    override val settingsDirty: Boolean
        get() = settingsStoreChanged

    override val mappedSettings =
        socketConnection.handles.mapSettings()

    override val meetingTitleFlow =
        socketConnection.handles.mapMeetingTitle()

    override val meetingTitle: MutableStateFlow<String?> =
        MutableStateFlow(null)
    private val filterType: MutableStateFlow<FilterType> =
        MutableStateFlow(FilterType.NONE)

    override val micActiveFlow =
        socketConnection.handles.mapMicActive()

    override val securitySettingsState: MutableStateFlow<ConferenceState2?> =
        MutableStateFlow(null)

    /**
     * Recomputed whenever either the stored security state or the mic-active feed emits, with
     * MeetingSecuritySettingsCollector as the combining function.
     */
    override val securitySettings =
        combine(
            securitySettingsState, micActiveFlow, MeetingSecuritySettingsCollector()
        )

    /**
     * These are plain fields, not flows, so applySettings overwrites them without notifying any
     * collector.
     */
    private var videoQuality: VideoQuality =
        VideoQuality.DEFAULT
    private var maxVideoQuality: VideoQuality =
        VideoQuality.DEFAULT
    /**
     * Null means no explicit choice. setSelectedVideoQuality fills it and applySettings clears it.
     */
    private val selectedVideoQuality: MutableStateFlow<VideoQuality?> =
        MutableStateFlow(null)

    override val videoQualityFlow: MutableStateFlow<VideoQuality> =
        MutableStateFlow(VideoQuality.DEFAULT)

    override val videoLimitEvents =
        socketConnection.handles.mapVideoLimitEvents()

    override val maxVideoFeeds: MutableStateFlow<Int> =
        MutableStateFlow(12)

    override val muted: MutableStateFlow<Boolean> =
        MutableStateFlow(false)

    /**
     * This is a plain var, so changes made by applySettings cannot be observed as a stream.
     */
    override var audioEnabled: Boolean = true

    override val meetingLocked: MutableStateFlow<Boolean?> =
        MutableStateFlow(null)

    private var settingsStoreChanged: Boolean = false

    override val recordingStatus: MutableStateFlow<RecordingStatus> =
        MutableStateFlow(RecordingStatus())

    override val qualityLocked: MutableStateFlow<Boolean> =
        MutableStateFlow(false)

    override val echoLoopEnabled: MutableStateFlow<Boolean> =
        MutableStateFlow(false)

    /**
     * Starts with both flags false. setJoinBeforeHost changes only allow.
     */
    override val joinBeforeHostState: MutableStateFlow<ConferenceStatus> =
        MutableStateFlow(ConferenceStatus(false, false))

    override val videoLimitStates =
        socketConnection.handles.mapVideoLimitState()

    override val denoiseLevel: MutableStateFlow<DenoiseLevel> =
        MutableStateFlow(DenoiseLevel.MEDIUM)

    /**
     * Not an override. It is written by both setMicVolume and applySettings.
     */
    val micVolume: MutableStateFlow<Int> =
        MutableStateFlow(0)
    override val videoCodec: MutableStateFlow<VideoCodecType?> =
        MutableStateFlow(null)

    override fun setVideoCodec(type: VideoCodecType) {
        videoCodec.value = type
    }

    override val videoFeedCount: MutableStateFlow<Int> =
        MutableStateFlow(0)

    /**
     * Has no replay or buffer. emit suspends until every current subscriber has the value, and a
     * value emitted with no subscribers is lost.
     */
    override val screenSizeEvents: MutableSharedFlow<VideoSize> =
        MutableSharedFlow()

    override fun setMicVolume(volume: Int) {
        micVolume.value = volume
    }

    /**
     * networkType and freeSwitchState are read here, so bindManagers must come first. Each
     * pipeline is launched in coroutineScope, so cancelling that scope stops them all.
     */
    override fun observe(coroutineScope: CoroutineScope) {
        networkType.onChange(NetworkChangeAction(this))
            .launchIn(coroutineScope)

        // Any emission from the network type or the user's selection re-runs NetworkQualityMapper,
        // and its result becomes videoQualityFlow. This includes the null selection that
        // applySettings sets.
        combine(
            networkType,
            selectedVideoQuality,
            NetworkQualityMapper(this@SettingsManager)
        ).emitTo(videoQualityFlow)
            .launchIn(coroutineScope)

        // Each codec value collected from the flow is forwarded to settingsStore.setVideoCodec.
        videoCodec.launchEmit(coroutineScope, settingsStore::setVideoCodec)

        securitySettingsState
            .resetOnCompletionWithCurrent()
            .launchIn(coroutineScope)

        // securitySettingsState has two writers: this freeSwitchState-gated collector and the
        // security-settings-updated node event below. The flow holds whichever value arrived last.
        freeSwitchState.whenTrue(SecuritySettingsCollector(this))
            .emitTo(securitySettingsState)
            .launchIn(coroutineScope)

        socketConnection.listenNodeEvent(NodeMessageFilter("security-settings-updated"))
            .emitTo(securitySettingsState)
            .launchIn(coroutineScope)

        freeSwitchState.whenTrue(MicVolumeCollector(this))
            .launchEmit(coroutineScope, MicVolumeAction(this))

        socketConnection.listenNodeEvent(NodeMessageFilter("meeting-title-updated"))
            .launchEmitTo(meetingTitle, coroutineScope, MeetingTitleTransform())

        socketConnection.handles.emitTransformedTo(
            meetingState = echoLoopEnabled,
            transform = EchoLoopCollector()
        ).launchIn(coroutineScope)

        socketConnection.handles.emitTransformedTo(
            meetingState = denoiseLevel,
            transform = DenoiseCollector()
        ).launchIn(coroutineScope)

        socketConnection.handles.emitTransformedTo(
            meetingState = joinBeforeHostState,
            transform = JoinBeforeHostCollector()
        ).launchIn(coroutineScope)

        meetingLocked.resetOnCompletion(null)
            .launchIn(coroutineScope)

        socketConnection.listenNodeEvent(NodeMessageFilter("meeting-locked-updated"))
            .emitTransformedTo(
                meetingState = meetingLocked,
                transform = LockCollector()
            ).launchIn(coroutineScope)

        qualityLocked.resetOnCompletionWithCurrent()
            .launchIn(coroutineScope)

        recordingStatus.resetOnCompletionWithCurrent()
            .launchIn(coroutineScope)

        // Like the security state, recordingStatus is fed both by this node event and by the
        // freeSwitchState-gated RecordingCollector below.
        socketConnection.listenNodeEvent(NodeMessageFilter("recording-status"))
            .emitTo(recordingStatus)
            .launchIn(coroutineScope)

        freeSwitchState.whenTrue(
            RecordingCollector(this)
        ).emitTo(recordingStatus).launchIn(coroutineScope)

        muted.resetOnCompletionWithCurrent()
            .launchIn(coroutineScope)

        maxVideoFeeds.resetOnCompletionWithCurrent()
            .launchIn(coroutineScope)

        freeSwitchState.whenTrue(
            VideoLimitCollector(this)
        ).launchEmit(coroutineScope, VideoLimitAction(this))

        // These three node messages each drive an action object built with this manager instance.
        socketConnection.listenNodeEvent(NodeMessageFilter("max-video-feed-reached"))
            .map(VideoFeedMapper())
            .launchEmit(coroutineScope, VideoFeedAction(this))

        socketConnection.listenNodeMessages("below-max-video-feed")
            .launchEmit(coroutineScope, BelowVideoFeedAction(this))

        socketConnection.listenNodeEvent(NodeMessageFilter("max-video-limit-reached"))
            .launchEmit(coroutineScope, VideoLimitReachedAction(this))
    }

    /**
     * Clearing selectedVideoQuality first drops any earlier manual choice before the new limits
     * apply. The audio and video parts are delegated to the bound managers. The dirty flag is
     * cleared last, so settingsDirty reads false afterwards.
     */
    override fun applySettings(settings: SettingsUpdate) {
        selectedVideoQuality.value = null
        videoQuality = settings.videoQuality
        maxVideoQuality = settings.maxVideoQuality
        audioEnabled = settings.audioEnabled
        audioManager.applySettings(settings.audioSettings)
        micVolume.value = settings.micVolume
        meetingLocked.value = settings.meetingLocked
        videoOutManager.applySettings(settings.videoOutSettings)
        settingsStoreChanged = false
    }

    override fun setSelectedVideoQuality(quality: VideoQuality) {
        selectedVideoQuality.value = quality
    }

    override fun lockQuality() {
        qualityLocked.value = true
    }

    /**
     * The local state changes before the message is sent, so observers see the new value without
     * waiting for the server. copy keeps the other ConferenceStatus field as it was.
     */
    override fun setJoinBeforeHost(enabled: Boolean) {
        joinBeforeHostState.value = joinBeforeHostState.value.copy(allow = enabled)
        socketConnection.send(SetJoinBeforeHost(enabled))
    }

    override fun setVideoFeedCount(count: Int) {
        videoFeedCount.value = count
    }

    /**
     * Subscribers to screenSizeEvents get the size first, because emit suspends until they have
     * it. Then first() takes a one-time snapshot of the attendee list. Each remote attendee whose
     * id parses as a Long gets a ConferenceEvent: id "42" sends for 42, while "guest" is skipped.
     */
    override suspend fun onScreenSizeChanged(size: VideoSize) {
        screenSizeEvents.emit(size)
        attendeeList.first()
            .filter { it.isLocal.not() }
            .forEach { attendee ->
                attendee.id.toLongOrNull()?.let { id ->
                    socketConnection.send(ConferenceEvent(id.toLong(), screenWidth = 10))
                }
            }
    }

    override fun markSettingsDirty() {
        settingsStoreChanged = true
    }

    /**
     * SetEchoLoop is sent for both values, and EnableEchoLoop follows only when enabling. So
     * disabling sends one message and enabling sends two.
     */
    override fun setEchoLoop(enabled: Boolean) {
        echoLoopEnabled.value = enabled
        socketConnection.send(SetEchoLoop(enabled))
        if (enabled) {
            socketConnection.send(EnableEchoLoop(enabled))
        }
    }

    /**
     * Unlike setJoinBeforeHost, this sends the message before the local flow changes.
     */
    override fun setDenoiseLevel(level: DenoiseLevel) {
        socketConnection.send(SetDenoiseLevel(level))
        denoiseLevel.value = level
    }

    override suspend fun setConferenceRequest(enabled: Boolean) {
        if (enabled) {
            socketConnection.sendRequestWithoutResponse(ConferenceRequest(), false)
        } else {
            socketConnection.sendRequestWithoutResponse(ConferenceRequest(), false)
        }.emitRequestErrors(
            socketConnection.requestErrors,
            RequestError.Type.USER_ACTION_FAILED
        ).collect()
    }

    /**
     * Each lookup takes the first component of the wanted type. If none matches, casting null to a
     * non-null type throws, so the list must hold a media, attendee, network, video-out and audio
     * manager.
     */
    override fun bindManagers(list: List<IComponent>) {
        freeSwitchState = (list
            .firstOrNull { it is IMediaManager } as IMediaManager)
            .freeSwitchState
        attendeeList = (list
            .firstOrNull { it is IAttendeeManager } as IAttendeeManager).attendeeList
        networkType = (list
            .firstOrNull { it is IMeetingNetworkManager } as IMeetingNetworkManager).networkType
        videoOutManager = list.firstOrNull { it is IVideoOutManager } as IVideoOutManager
        audioManager = list.firstOrNull { it is IAudioManager } as IAudioManager
    }

    /**
     * collect runs the request flow to completion, so this call suspends until the flow ends.
     * Failures go to requestErrors tagged USER_ACTION_FAILED.
     */
    override suspend fun sendConferenceRequest() {
        socketConnection.sendRequestWithoutResponse(ConferenceRequest(), false)
            .emitRequestErrors(
                socketConnection.requestErrors,
                RequestError.Type.USER_ACTION_FAILED
            ).collect()
    }

    override suspend fun sendSlowlink(uplink: Boolean) {
        socketConnection.sendRequestWithoutResponse(
            SlowlinkEvent(uplink = uplink), false
        ).emitRequestErrors(
            socketConnection.requestErrors,
            RequestError.Type.USER_ACTION_FAILED
        ).collect()
    }

    /**
     * Failures here are tagged SECURITY_SETTINGS_UPDATE rather than USER_ACTION_FAILED, so
     * collectors of requestErrors can tell the two apart.
     */
    override suspend fun updateSecuritySettings(settings: ConferenceState2) {
        socketConnection.sendRequestWithoutResponse(
            ConferenceEvent(conferenceSettings = settings), false
        ).emitRequestErrors(
            socketConnection.requestErrors,
            RequestError.Type.SECURITY_SETTINGS_UPDATE
        ).collect()
    }

    /**
     * Persists the media settings together with the current codec. The codec is still null if
     * setVideoCodec was never called.
     */
    override fun applyMediaSettings(mediasSettings: MediaSettings) {
        settingsStore.saveMediaSettings(mediasSettings)
        settingsStore.setVideoCodec(videoCodec.value)
    }

    /**
     * Unlike the other senders, this attaches no error type through emitRequestErrors. collect
     * still waits for the flow to end.
     */
    override suspend fun updateMeetingTitle(title: String?) {
        socketConnection.sendRequestWithoutResponse(
            SetMeetingTitle(meetingTitle = title), false
        ).collect()
    }
}
