/*
 * Publishes the local screen share over a peer connection, driven entirely by state flows that the
 * collectors in onParticipantEvent link together. start stores a projection, which brings in a
 * capturer; the capturer enables a publisher connection, and a source config built from the
 * projection, video settings, share rules and content state is fed to both. Every stop path clears
 * the projection, and that clear spreads down to drop the capturer, then the connection, which is
 * then disconnected. onParticipantsChanged must run before onParticipantEvent, because it fills
 * the lateinit flows those collectors read.
 */
package ib

import janus.model.meeting.VideoCodecType
import media.IMediaManager
import janus.event.SendVideoToFs
import app.media.peer.RtcConnectionFactory
import app.janus.peer.PeerConnectionPublisher
import app.janus.peer.PeerConnectionBase
import janus.socket.NamedEventFilter
import janus.socket.SocketConnection
import rtc.media.ActiveShare
import app.media.projection.MediaProjectionData
import rtc.media.CaptureManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.update
import app.network.IE2eeManager
import app.network.ISettingsManager
import app.flow.isStopped
import attendee.Content
import attendee.ContentState
import attendee.Attendant as IAttendee
import app.util.emitTo as bindTo
import app.util.launchIn as collectIn
import app.util.onChange
import app.util.resetToCurrentValue as logValues
import screenshare2.RequestScreenshareStop as ScreenShareStopRequest
import screenshare2.MessageScreenshareInit
import errors.ErrorCode
import errors.TypedDetailsException
import janus.event.AttendeeEvent
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode as ConnectionMode
import app.call.config.CaptureSize
import app.call.config.VideoConnectionInfo
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.call.config.SourcePublisherConfig
import app.call.config.VideoPublisherConfig
import app.call.media.E2eeState
import app.call.media.MeetingSecuritySettings
import app.call.media.MultiShareConfig
import app.call.participants.ParticipantListener
import attendee.IAttendeeManager
import screenshare.MeetingEventSource
import screenshare.ParticipantStateSource as IScreenshareInManager

/**
 * connection carries signalling messages and topic subscriptions; webrtcManager supplies both the
 * capturer and the publisher connection.
 */
class ScreenShareOutManager(
    private val connection: SocketConnection,
    private val webrtcManager: RtcConnectionFactory,
) : MeetingEventSource {

    /**
     * The current publisher connection, or null while nothing is published; it is replaced only
     * through updatePeerConnection or the disposed-connection cleanup.
     */
    private val _state = MutableStateFlow<PeerConnectionPublisher?>(null)
    private val _video = MutableStateFlow<CaptureManager?>(null)
    /**
     * The projection given to start; null means no share is wanted, and stopCapture sets it back
     * to null.
     */
    private val _secondaryVideo = MutableStateFlow<MediaProjectionData?>(null)
    /**
     * Nothing in this class changes this value, so every source config carries this VP8 setting.
     */
    private val _videoSize = MutableStateFlow(VideoPublisherConfig(VideoCodecType.VP8, 5, 14))
    /**
     * The current source config; null while there is no projection or no video config, and passed
     * as a flow to the publisher connection.
     */
    private val _trackedEvents = MutableStateFlow<SourcePublisherConfig?>(null)
    /**
     * Exposes the publisher as a list of zero or one element.
     */
    private val state: Flow<List<PeerConnectionPublisher>> = _state.map { listOfNotNull(it) }
    /**
     * Rebuilds the feed state whenever the peer connection is replaced, so state always refers
     * to the current connection; null while there is none.
     */
    private val videoOutState: Flow<VideoConnectionInfo?> = _state.flatMapLatest { peerConnection ->
        peerConnection?.connectionInfoFlow ?: flowOf(null)
    }
    /**
     * A missing connection reads as DISPOSED, so the collectors below treat "none" and "disposed"
     * alike.
     */
    private val connectionState: Flow<RtcPeerState> = _state.flatMapLatest {
        it?.state ?: flowOf(RtcPeerState.DISPOSED)
    }
    /**
     * Used only as a trigger that reapplies the capture size whenever the capturer reports new
     * capture info.
     */
    private val trackedEvents = _video.flatMapLatest { it?.videoCaptureInfo ?: flowOf(null) }

    /**
     * All lateinit fields are set in onParticipantsChanged; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var videoMode: Flow<ConnectionMode>
    private lateinit var freeSwitchState: Flow<Boolean>
    private lateinit var sessionStarted: Flow<Boolean>
    private lateinit var e2eeState: Flow<E2eeState>
    private lateinit var participantState: Flow<Collection<IAttendee>>
    private lateinit var errors: MutableSharedFlow<ErrorCode>
    private lateinit var multiShareConfig: Flow<MultiShareConfig?>
    private lateinit var content: Flow<Content?>
    private lateinit var sendVideoToFs: Flow<SendVideoToFs?>
    private lateinit var screenSizeChanged: Flow<CaptureSize>
    private lateinit var meetingSecuritySettings: Flow<MeetingSecuritySettings>

    /**
     * Example: another user's content is RUNNING and capture.requirePrimary is false, so the
     * result has isPrimary false and nothing is sent. With requirePrimary true, a stop request
     * goes out first and the config is returned with isPrimary true. Null content counts as no
     * remote share, so the result is primary.
     */
    private suspend fun createSourceConfig(
        capture: MediaProjectionData?,
        videoConfig: VideoPublisherConfig?,
        shareConfig: MultiShareConfig?,
        currentContent: Content?,
    ): SourcePublisherConfig? {
        if (capture == null || videoConfig == null) return null
        val contentState = currentContent?.status
        // another participant's share is running or paused
        val isRemoteShareActive =
            (contentState == ContentState.RUNNING || contentState == ContentState.PAUSED) &&
                currentContent?.isCurrentUser != true
        val isPrimary = capture.requirePrimary || !isRemoteShareActive
        // This call suspends inside the combine below, so the new config can be delayed by up to
        // five seconds while the remote share stops.
        if (isRemoteShareActive && capture.requirePrimary) {
            stopCurrentPrimaryScreenShare(shareConfig == null || shareConfig.isAllowed)
        }
        return SourcePublisherConfig(isPrimary, capture, videoConfig)
    }

    /**
     * update replaces the value atomically. Enabled with a connection keeps it, enabled with a
     * share and no connection creates one, and anything else clears the connection.
     */
    private fun updatePeerConnection(enabled: Boolean, share: CaptureManager?) {
        _state.update { current ->
            // an existing connection is kept while enabled
            if (enabled && current != null) current
            else if (enabled && share != null) webrtcManager.createScreenShareConnection(_trackedEvents, share)
            else null
        }
    }

    private suspend fun stopCurrentPrimaryScreenShare(force: Boolean = false) {
        // When not forced, the request carries null rather than false.
        connection.dispatchMessage(ScreenShareStopRequest(if (force) true else null))
        // Suspends until the content state reports stopped; when it does not within five seconds,
        // the local capture is cleared.
        withTimeoutOrNull(5_000) { content.filter { it?.status.isStopped }.take(1).collect() }
            ?: stopCapture()
    }

    /**
     * Each collector runs for the life of scope. The order in which they are launched decides
     * which reaction sees a change first, but the end state does not depend on it.
     */
    override fun onParticipantEvent(scope: CoroutineScope) {
        // A mode without video (no video, driving) ends the share.
        videoMode.collectIn(scope) { mode -> if (!mode.hasVideo()) stopCapture() }
        meetingSecuritySettings.collectIn(scope) { settings ->
            if (!settings.canShareScreenOrVideo) stopCapture()
        }
        // Screen capture comes from the peer factory's screen source, made when a share is set.
        // Without a share the capture is stopped and released, which clears the connection below.
        _secondaryVideo.collectIn(scope) { capture ->
            if (capture != null && _video.value == null) _video.value = webrtcManager.getVideoCapturer()
            // The capturer's config is cleared before the capturer itself is dropped.
            if (capture == null) _video.value?.let { it.updateConfig(null); _video.value = null }
        }
        // Another attendee taking over the screen share ends the own one.
        flow { emitAll(connection.observeTopic("stop-screenshare")) }
            .collectIn(scope) { stopCapture() }
        // A host's forced mute of the screen share ends it and tells who muted it.
        flow { emitAll(connection.listenNodeEvent<AttendeeEvent>(NamedEventFilter("attendee-message"))) }
            .collectIn(scope) { message ->
                if (message.type == "force-video-muted" && message.screenShare == true) {
                    stopCapture()
                    // Attendee ids are compared as strings; with no sender id or no match, no
                    // error is emitted, although the share is still stopped.
                    val attendee = participantState.first().firstOrNull { it.attendantId == message.fromAttendeeId?.toString() }
                    if (attendee != null) errors.emit(TypedDetailsException(2, attendee))
                }
            }
        // When a config exists but the connection is disposed, the connection is dropped so a
        // later enable creates a fresh one; a connection made since (not disposed) is kept.
        _trackedEvents.map { it != null }
            .combine(connectionState.map { it == RtcPeerState.DISPOSED }.distinctUntilChanged()) { hasConfig, disposed ->
                if (hasConfig && disposed) _state.update { current -> current?.takeIf { it.stateFlow.value != RtcPeerState.DISPOSED } }
            }.launchIn(scope)
        // The server hears of the own share (toggle-content-init) when its publisher starts
        // connecting.
        connectionState.distinctUntilChanged().onChange { old, new ->
            if (new.isConnecting() && old?.isStarted() != true) connection.dispatchMessage(MessageScreenshareInit())
        }.launchIn(scope)
        _secondaryVideo.logValues().launchIn(scope)
        _trackedEvents.logValues().launchIn(scope)
        // flatMapLatest drops the collector for the previous size, so only the latest size is
        // reapplied.
        screenSizeChanged.flatMapLatest { size ->
            trackedEvents.onEach { _video.value?.changeCaptureSize(size) }
        }.launchIn(scope)
        // A capture that reports an error (the projection stopped) is cleared, which in turn
        // clears the share below.
        _video.flatMapLatest { share -> share?.errorEvents?.map { true } ?: flowOf(false) }
            .collectIn(scope) { stopped -> if (stopped) _video.value = null }
        // A capturer cleared after an error also clears the projection, so the share ends fully.
        // When the projection is already null, setting null again emits nothing.
        _video.onEach { share -> if (share == null) stopCapture() }
            .launchIn(scope)
        // Since an existing connection is kept, this only creates a connection when none exists
        // for the current capturer.
        sessionStarted.filter { started -> started && _video.value != null }
            .onEach { updatePeerConnection(true, _video.value) }
            .launchIn(scope)
        // Rebuilt on any change to the projection, size, share config or content; the result is
        // pushed into _trackedEvents.
        combine(_secondaryVideo, _videoSize, multiShareConfig, content, ::createSourceConfig)
            .bindTo(_trackedEvents)
            .launchIn(scope)
        // A null config, after the projection is cleared, is passed on to the capturer as null as
        // well.
        _video.combine(_trackedEvents) { share, config -> share?.updateConfig(config) }.launchIn(scope)
        // start is called on each emission of either side while freeSwitchState is true, so it can
        // run more than once for the same connection.
        _state.logValues()
            .combine(freeSwitchState) { peerConnection, enabled -> peerConnection to enabled }
            .onEach { (peerConnection, enabled) -> if (enabled) peerConnection?.start(scope) }
            .launchIn(scope)
        // A replaced or cleared connection is released.
        _state.onChange { old, _ -> old?.disconnect() }.launchIn(scope)
        // A non-null capture enables the connection; null disables it.
        _video.onEach { share -> updatePeerConnection(share != null, share) }
            .launchIn(scope)
    }

    /**
     * The list must hold one listener of each looked-up kind; if one is missing, firstOrNull gives
     * null and the cast to a non-null type throws.
     */
    override fun onParticipantsChanged(list: List<ParticipantListener>) {
        val mediaManager = list.firstOrNull { it is IMediaManager } as IMediaManager
        errors = mediaManager.errors as MutableSharedFlow<ErrorCode>
        videoMode = mediaManager.videoMode
        freeSwitchState = mediaManager.freeSwitchState
        sessionStarted = mediaManager.sessionStarted
        sendVideoToFs = mediaManager.sendVideoToFs
        val settingsManager = list.firstOrNull { it is ISettingsManager } as ISettingsManager
        multiShareConfig = settingsManager.multiShareConfig
        screenSizeChanged = settingsManager.feedEvents
        // Null settings are skipped, so the share is only judged against settings that are
        // present.
        meetingSecuritySettings = settingsManager.meetingSecuritySettings.filterNotNull()
        e2eeState = (list.firstOrNull { it is IE2eeManager } as IE2eeManager).currentKey
        content = (list.firstOrNull { it is IScreenshareInManager } as IScreenshareInManager).observeParticipantsSnapshot()
        participantState = (list.firstOrNull { it is IAttendeeManager } as IAttendeeManager).observeAttendees()
    }

    /**
     * Emits an empty list while there is no connection.
     */
    override fun observeParticipants(): Flow<Collection<PeerConnectionBase>> = state

    override fun observeState(): Flow<VideoConnectionInfo?> = videoOutState

    /**
     * Skips the nulls emitted while no connection exists.
     */
    override fun observeEvents(): Flow<VideoConnectionInfo> = videoOutState.filterNotNull()

    override fun stopSharing() = stopCapture()

    /**
     * Every stop path runs through here; clearing the projection sets off the capturer and
     * connection teardown in onParticipantEvent.
     */
    private fun stopCapture() {
        _secondaryVideo.value = null
    }

    /**
     * Any ActiveShare that is not a MediaProjectionData throws ClassCastException. A new
     * projection while sharing keeps the existing capturer and only rebuilds the config.
     */
    override fun start(capture: ActiveShare) {
        _secondaryVideo.value = capture as MediaProjectionData
    }
}
