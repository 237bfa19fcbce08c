package ib

import janus.model.meeting.VideoCodecType
import media.IMediaManager
import janus.event.SendVideoToFs
import app.media.peer.RtcConnectionFactory
import app.janus.peer.PeerConnectionPublisher
import app.janus.peer.SipPeerConnection
import janus.socket.NamedEventFilter
import janus.socket.SocketConnection
import rtc.media.ActiveShare
import rtc.media.CaptureManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import app.network.IE2eeManager
import app.network.ISettingsManager
import m6.isStopped
import attendee.Content
import attendee.ContentState
import attendee.IAttendee
import app.util.awaitAsFlow
import app.util.bindTo
import app.util.launchIn as collectIn
import app.util.doOnEach
import app.util.filterValues
import app.util.logValues
import app.util.mapValues
import app.util.withLatestFrom
import screenshare2.ScreenShareStopRequest
import errors.ErrorCode
import ra.ConnectionMode
import app.call.config.CaptureSize
import app.call.config.ConnectionStatus
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.call.config.SourcePublisherConfig
import app.call.config.VideoPublisherConfig
import app.call.media.E2eeState
import app.call.media.MeetingSecuritySettings
import app.call.media.MultiShareConfig
import app.call.participants.ParticipantListener
import attendee2.IAttendeeManager

class ScreenShareOutManager(
    private val connection: SocketConnection,
    private val webrtcManager: RtcConnectionFactory,
) : MeetingEventSource {

    private val _state = MutableStateFlow<SipPeerConnection?>(null)
    private val _remoteParticipants = MutableStateFlow<PeerConnectionPublisher?>(null)
    private val _video = MutableStateFlow<ActiveShare?>(null)
    private val _secondaryVideo = MutableStateFlow<CaptureManager?>(null)
    /**
     * Default publisher settings use VP8; the two numbers are passed as given.
     */
    private val _videoSize = MutableStateFlow(VideoPublisherConfig(VideoCodecType.VP8, 5, 14))
    private val _trackedEvents = MutableStateFlow<SourcePublisherConfig?>(null)
    override val state: Flow<List<SipPeerConnection>> = _state.map { listOfNotNull(it) }
    /**
     * Rebuilds the combined state whenever the peer connection is replaced, so state always refers
     * to the current connection.
     */
    override val videoOutState: Flow<RtcPeerState> = _state.flatMapLatest { peerConnection ->
        combine(_video, _trackedEvents) { share, config -> RtcPeerState(peerConnection, share, config) }
    }
    private val connectionState: Flow<ConnectionStatus> = _state.flatMapLatest {
        // With no connection the status reads as disposed, which lets the dispose watcher treat a
        // missing connection the same as a torn-down one.
        it?.connectionStatus ?: flowOf(ConnectionStatus.DISPOSED)
    }
    private val trackedEvents = _state.flatMapLatest { it?.events ?: flowOf(null) }

    /**
     * These flows are only set in attach, so attach must run before observe or access throws.
     */
    private lateinit var videoMode: Flow<ConnectionMode>
    private lateinit var freeSwitchState: Flow<Boolean>
    private lateinit var sessionStarted: Flow<Boolean>
    private lateinit var e2eeState: Flow<E2eeState>
    private lateinit var participantState: Flow<Collection<IAttendee>>
    private lateinit var errors: MutableSharedFlow<ErrorCode>
    private lateinit var multiShareConfig: Flow<MultiShareConfig?>
    private lateinit var content: Flow<Content?>
    private lateinit var sendVideoToFs: Flow<SendVideoToFs>
    private lateinit var screenSizeChanged: Flow<CaptureSize>
    private lateinit var meetingSecuritySettings: Flow<MeetingSecuritySettings>

    private suspend fun createSourceConfig(
        capture: CaptureManager?,
        videoConfig: VideoPublisherConfig?,
        shareConfig: MultiShareConfig?,
        currentContent: Content?,
    ): SourcePublisherConfig? {
        // No config can be built without both a capture and video settings, so either being null
        // clears the published source config.
        if (capture == null || videoConfig == null) return null
        val contentState = currentContent?.state
        // another participant's share is running or paused
        val isRemoteShareActive =
            (contentState == ContentState.RUNNING || contentState == ContentState.PAUSED) &&
                currentContent?.isLocal != true
        // A capture stays primary if it was already primary; otherwise it becomes primary only
        // when no remote share is running or paused.
        val isPrimary = capture.isPrimary || !isRemoteShareActive
        // A primary capture started while another participant shares asks the server to stop that
        // share and waits for it; force is sent when multi-share config is absent or enabled.
        if (isRemoteShareActive && capture.isPrimary) {
            stopCurrentPrimaryScreenShare(shareConfig == null || shareConfig.isEnabled)
        }
        return SourcePublisherConfig(isPrimary, capture, videoConfig)
    }

    private fun updatePeerConnection(enabled: Boolean, share: ActiveShare?) {
        _state.update { current ->
            // an existing connection is kept while enabled
            if (enabled && current != null) current
            else if (enabled) webrtcManager.createConnection(_trackedEvents, share)
            else null
        }
    }

    private suspend fun stopCurrentPrimaryScreenShare(force: Boolean = false) {
        // Force is sent as true or omitted, never as false.
        connection.send(ScreenShareStopRequest(if (force) true else null))
        // Suspends until the content state reports stopped, then clears the local capture.
        content.filter { isStopped(it?.state) }
            .awaitAsFlow()
            .onCompletion { stopCapture() }
            .collect()
    }

    override fun observe(scope: CoroutineScope) {
        videoMode.collectIn(scope) { mode -> _state.value?.setVideoMode(mode) }
        meetingSecuritySettings.collectIn(scope) { settings ->
            if (!settings.isScreenShareAllowed) stopCapture()
        }
        // A local content share that appears while a secondary capture exists clears that capture.
        content.combine(_secondaryVideo) { current, capture ->
            if (capture != null && current?.isLocal == true) stopCapture()
        }.launchIn(scope)
        flow { emitAll(connection.events(NamedEventFilter("stop-screenshare"))) }
            .collectIn(scope) { stopCurrentPrimaryScreenShare() }
        flow { emitAll(connection.events(NamedEventFilter("attendee-message"))) }
            .collectIn(scope) { message -> errors.emit(ErrorCode.fromMessage(message)) }
        // When a config exists but the connection is disposed, the connection is dropped so a
        // later enable creates a fresh one.
        _trackedEvents.map { it != null }
            .combine(connectionState.map { it == ConnectionStatus.DISPOSED }.distinctUntilChanged()) { hasConfig, disposed ->
                if (hasConfig && disposed) updatePeerConnection(false, null)
            }.launchIn(scope)
        _secondaryVideo.logValues().launchIn(scope)
        _trackedEvents.logValues().launchIn(scope)
        // Each new capture size is reapplied on every event of the current connection, since a
        // newer connection would not have the size yet.
        screenSizeChanged.flatMapLatest { size ->
            trackedEvents.onEach { _state.value?.setCaptureSize(size) }
        }.launchIn(scope)
        // A share that reports itself stopped is cleared, which in turn clears the capture below.
        _video.flatMapLatest { share -> share?.stopped ?: flowOf(false) }
            .collectIn(scope) { stopped -> if (stopped) _video.value = null }
        _video.doOnEach { share -> share?.start() }
            .onEach { share -> if (share == null) stopCapture() }
            .launchIn(scope)
        // Reconnects when a session starts only if a share is already present.
        sessionStarted.filterValues { started -> started && _video.value != null }
            .doOnEach { updatePeerConnection(true, _video.value) }
            .launchIn(scope)
        // The source config is rebuilt on any change to capture, video settings, multi-share
        // config or content, and may stop a remote share as a side effect.
        combine(_secondaryVideo, _videoSize, multiShareConfig, content, ::createSourceConfig)
            .bindTo(_trackedEvents)
            .launchIn(scope)
        _video.combine(_trackedEvents) { share, config -> share?.setConfig(config) }.launchIn(scope)
        _state.logValues()
            .combine(freeSwitchState) { peerConnection, enabled -> peerConnection to enabled }
            .doOnEach { (peerConnection, enabled) -> peerConnection?.setFreeSwitchEnabled(enabled, scope) }
            .launchIn(scope)
        // A non-null share enables the connection and gets its own publisher; null disables the
        // connection and clears the publisher.
        _video.onEach { share -> updatePeerConnection(share != null, share) }
            .mapValues { share -> _remoteParticipants.value = share?.let { webrtcManager.createPublisher(it) } }
            .launchIn(scope)
        _remoteParticipants.logValues()
            .doOnEach { publisher -> publisher?.start(scope) }
            .launchIn(scope)
        // Publisher updates fire only when the encryption state or send-to-server flag pair
        // changes, using the latest publisher.
        e2eeState.flatMapLatest { state -> sendVideoToFs.map { state to it } }
            .distinctUntilChanged()
            .withLatestFrom(_remoteParticipants) { (state, sendToFs), publisher ->
                publisher?.update(state, sendToFs, participantState)
            }.launchIn(scope)
    }

    override fun attach(list: List<ParticipantListener>) {
        // Each required manager must be present in the list; a missing one makes the cast fail
        // with an exception.
        val mediaManager = list.firstOrNull { it is IMediaManager } as IMediaManager
        // The errors flow is cast to mutable so attendee messages can be emitted into it.
        errors = mediaManager.errors as MutableSharedFlow<ErrorCode>
        videoMode = mediaManager.videoMode
        freeSwitchState = mediaManager.freeSwitchState
        sessionStarted = mediaManager.sessionStarted
        sendVideoToFs = mediaManager.sendVideoToFs
        val settingsManager = list.firstOrNull { it is ISettingsManager } as ISettingsManager
        multiShareConfig = settingsManager.multiShareConfig
        screenSizeChanged = settingsManager.screenSizeChanged
        meetingSecuritySettings = settingsManager.meetingSecuritySettings
        e2eeState = (list.firstOrNull { it is IE2eeManager } as IE2eeManager).e2eeState
        content = (list.firstOrNull { it is IScreenshareInManager } as IScreenshareInManager).content
        participantState = (list.firstOrNull { it is IAttendeeManager } as IAttendeeManager).attendees
    }

    override fun stopCapture() {
        // Clearing the secondary capture empties the source config, since createSourceConfig
        // returns null without a capture.
        _secondaryVideo.value = null
    }

    override fun startCapture(capture: CaptureManager) {
        _secondaryVideo.value = capture
    }
}
