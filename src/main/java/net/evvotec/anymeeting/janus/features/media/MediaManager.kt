/*
 * Keeps the meeting's media session state in sync with the signalling socket and with the audio,
 * video, encryption, network and peer-connection components. `initialize` must run first: it picks
 * each dependency's flows out of the component list into the lateinit fields. `observeSession`
 * then launches collectors in the caller's scope that decide when the session has started, track
 * the FreeSwitch connection flag, report connection states and ICE failures, and resolve the
 * displayed video mode. `setVideoMode` only stores a requested mode, which the running pipeline
 * re-resolves against the downlink bandwidth limit into `videoMode`.
 */
package net.evvotec.anymeeting.janus.features.media

import contract.IMediaManager
import audio.IAudioManager
import video.IVideoOutManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.*
import devices.IMediaDevices
import settings.IE2eeManager
import settings.IMeetingNetworkManager
import analytics.AnalyticsTracker
import flags.MeetingFlags
import node.NodeEvent
import linkquality.LinkQualityEvent
import linkquality.SlowlinkEvent
import events.CameraEvent
import events.ConnectionStateEvent
import events.MediaStateEvent
import events.MicrophoneEvent
import net.evvotec.anymeeting.janus.data.datasource.network.socket.NodeMessageFilter
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.connection.ConnectionState
import net.evvotec.anymeeting.janus.data.model.errors.VideoDisableReason
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import net.evvotec.anymeeting.janus.data.model.settings.BandwidthLimitMode
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionBase
import net.evvotec.anymeeting.janus.util.createSharedFlowWith
import net.evvotec.anymeeting.janus.util.emitTo
import net.evvotec.anymeeting.janus.util.resetOnCompletionWithCurrent
import net.evvotec.anymeeting.janus.util.resetSourceOnCompletion
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory
import options.MediaOptionsViewModel
import reasons.LowBandwidthDisableReason
import component.IComponent
import component.IPeerConnectionProvider

internal class MediaManager(
    private val socketConnection: SocketConnection,
    private val mediaDevices: IMediaDevices,
) : IMediaManager {

    // Dependencies
    private lateinit var sipState: Flow<RtcPeerState>
    /**
     * These fields, and `sipState` above, are set only in `initialize`; reading them earlier
     * throws `UninitializedPropertyAccessException`, so `observeSession` and `setVideoMode` depend
     * on that call having happened.
     */
    private lateinit var publisherState: Flow<RtcPeerState>
    private lateinit var micMute: Flow<Boolean>
    private lateinit var videoMute: Flow<Boolean>
    private lateinit var e2eeState: Flow<MediaOptionsViewModel>
    private lateinit var downLinkLimitMode: Flow<BandwidthLimitMode>
    private lateinit var peerConnections: Flow<List<PeerConnectionBase>>

    private val logger: AppLogger =
        LoggerFactory.createLogger("MediaManager", "Media connection")

    // State
    private val videoModeState = MutableStateFlow(VideoMode.GRID)

    /**
     * With no replay or buffer, an emit here is dropped when nobody is collecting.
     */
    private val mutableAutoChangeVideoModeEvents = MutableSharedFlow<Unit>()
    private val mutableSessionStarted = createSharedFlowWith(false)
    private val mutableFreeSwitchState = MutableStateFlow(false)
    /**
     * Holds the mode after bandwidth resolution, while `videoModeState` holds the mode the user
     * asked for.
     */
    private val activeVideoMode = MutableStateFlow(VideoMode.GRID)
    /**
     * `resolveVideoMode` emits here inside the video-mode combine, so a slow collector delays that
     * pipeline.
     */
    private val mutableVideoDisableReasons = MutableSharedFlow<VideoDisableReason>()
    private val mutableVideoToFsSignal = createSharedFlowWith<Unit?>(null)
    private val mutableVideoEnabled = MutableStateFlow(false)

    override val autoChangeVideoModeEvents: Flow<Unit>
        get() = mutableAutoChangeVideoModeEvents

    override val videoToFsSignal: Flow<Unit?>
        get() = mutableVideoToFsSignal

    override val sessionStarted: Flow<Boolean>
        get() = mutableSessionStarted

    override val videoMode: Flow<VideoMode>
        get() = activeVideoMode

    override val freeSwitchState: Flow<Boolean>
        get() = mutableFreeSwitchState

    override val videoEnabled: Flow<Boolean>
        get() = mutableVideoEnabled

    override val videoDisableReasonsFlow: SharedFlow<VideoDisableReason>
        get() = mutableVideoDisableReasons

    override fun initialize(components: List<IComponent>) {
        // If no component matches, `find` returns null and the non-null cast throws, so audio,
        // video, E2EE and network managers must all be in the list.
        val audio = components.find { it is IAudioManager } as IAudioManager
        this.sipState = audio.sipState
        this.micMute = audio.micMute

        val video = components.find { it is IVideoOutManager } as IVideoOutManager
        this.publisherState = video.publisherState
        this.videoMute = video.videoMute

        // `combine` emits only after every provider's flow has produced a value; the lists are
        // then flattened, for example [a] and [b, c] become [a, b, c].
        this.peerConnections = components.filterIsInstance<IPeerConnectionProvider>()
            .map(IPeerConnectionProvider::connections)
            .let { states ->
                if (states.isEmpty()) {
                    // With no providers there is nothing to combine, so a single empty list is
                    // supplied instead.
                    flowOf(emptyList())
                } else {
                    combine(*states.toTypedArray()) {
                        it.toList()
                    }
                }
            }
            .map { it.flatten() }

        this.e2eeState = (components.find { it is IE2eeManager } as IE2eeManager).e2eeState
        this.downLinkLimitMode =
            (components.find { it is IMeetingNetworkManager } as IMeetingNetworkManager).downLinkLimitMode
    }

    override fun setVideoEnabled(enabled: Boolean) {
        mutableVideoEnabled.value = enabled
    }

    override fun observeSession(scope: CoroutineScope) {
        // Each new session starts with video disabled until `setVideoEnabled` is called.
        mutableVideoEnabled.value = false
        // Recomputes the displayed mode whenever either the requested mode or the downlink limit
        // changes, and publishes the result to `activeVideoMode`.
        videoModeState.resetOnCompletionWithCurrent()
            .combine(
                downLinkLimitMode,
                ::resolveVideoMode
            )
            .emitTo(activeVideoMode)
            .launchIn(scope)

        mutableSessionStarted.resetSourceOnCompletion()
            .onEach(logValue("SessionStarted, id="))
            .launchIn(scope)

        // Waits until all four sources have emitted, then re-evaluates on every change of any of
        // them.
        combine(
            socketConnection.sessionId,
            socketConnection.connectionInfo,
            socketConnection.handles,
            e2eeState,
        ) { sessionId, connectionInfo, handles, e2eeState ->
            if (sessionId == null || connectionInfo == null || handles == null || e2eeState.isDisabled()) {
                // Any missing piece, or disabled E2EE, marks the session as not started.
                mutableSessionStarted.emit(false)
                return@combine
            }
            MeetingFlags.setMeetingFlag(handles.permissions?.e2EEFlag)
            mediaDevices.onSessionStarted(sessionId, connectionInfo, handles)
            mutableSessionStarted.emit(true)
        }.launchIn(scope)

        mutableFreeSwitchState.resetOnCompletionWithCurrent()
            .onEach(logValue("FreeSwitchState"))
            .launchIn(scope)

        // The FreeSwitch connection is considered up only after devices have been started.
        socketConnection.listenNodeMessages("fs-connection-complete")
            .onEach {
                startDevices()
                mutableFreeSwitchState.value = true
            }
            .launchIn(scope)

        socketConnection.nodeState
            .onEach {
                // Only `DISCONNECTED` clears the flag; other node states leave it as it is.
                if (it == ConnectionState.DISCONNECTED) {
                    mutableFreeSwitchState.value = false
                }
            }
            .launchIn(scope)

        // `distinctUntilChanged` keeps a repeated `RECONNECTED` from resending the media state.
        sipState.distinctUntilChanged()
            .onEach {
                when (it) {
                    RtcPeerState.DISCONNECTED, RtcPeerState.DISPOSED -> {
                        mutableFreeSwitchState.value = false
                    }

                    RtcPeerState.RECONNECTED -> {
                        // Suspends until the current mute values are read and sent, before the
                        // flag goes back to true.
                        reInitConnection()
                        mutableFreeSwitchState.value = true
                    }

                    else -> {
                        // Other cases are not relevant
                    }
                }
            }
            .launchIn(scope)

        // `flatMapLatest` drops the old source when the E2EE state changes: publishers report
        // publisher state, others SIP state, and disabled E2EE reports nothing.
        e2eeState.flatMapLatest {
            when {
                it.isDisabled() -> emptyFlow()
                it.isPublisher() -> publisherState
                else -> sipState
            }
        }.onEach {
            // States outside these three groups yield null, and that null is still passed to
            // `send`.
            val eventName = when (it) {
                RtcPeerState.DISCONNECTED -> "disconnected"
                RtcPeerState.CONNECTING, RtcPeerState.SWITCHING -> "connecting"
                RtcPeerState.CONNECTED, RtcPeerState.RECONNECTED -> "connected"
                else -> null
            }
            socketConnection.send(eventName?.let(::ConnectionStateEvent))
        }.launchIn(scope)

        socketConnection.listenNodeEvent<NodeEvent>(
            filter = NodeMessageFilter("send-video-to-fs")
        ).emitTo(
            sharedFlow = mutableVideoToFsSignal
        ).launchIn(scope)

        // Each new connection list cancels the previous merge and listens to the retry counts of
        // every current connection.
        peerConnections.flatMapLatest {
            merge(
                *it.map(PeerConnectionBase::retryCount)
                    .toTypedArray()
            )
        }.onEach {
            // Report ICE failure once a connection has retried three times
            if (it == 3) {
                mediaDevices.onIceFailed()
            }
        }.launchIn(scope)
    }

    /**
     * Reads the current downlink limit once; `firstOrNull` gives null if that flow completes
     * without emitting.
     */
    override suspend fun setVideoMode(newMode: VideoMode) {
        with(downLinkLimitMode.firstOrNull()) {
            if (
                (newMode == VideoMode.GRID && this != BandwidthLimitMode.NONE) ||
                (newMode == VideoMode.ACTIVE_TALKER && this == BandwidthLimitMode.AUDIO_ONLY)
            ) {
                // Signals that the request will be overridden: GRID under any limit, or
                // ACTIVE_TALKER under AUDIO_ONLY. For example, GRID with an ACTIVE_TALKER limit
                // emits here and later resolves to ACTIVE_TALKER.
                mutableAutoChangeVideoModeEvents.emit(Unit)
            }
        }
        videoModeState.value = newMode
    }

    private suspend fun resolveVideoMode(
        videoMode: VideoMode,
        downLinkLimitMode: BandwidthLimitMode,
    ): VideoMode {
        var mode = videoMode
        // Only the GRID to ACTIVE_TALKER downgrade reports an incoming-video disable reason and an
        // analytics event.
        if (mode == VideoMode.GRID && downLinkLimitMode == BandwidthLimitMode.ACTIVE_TALKER) {
            mutableVideoDisableReasons.emit(
                LowBandwidthDisableReason(VideoDisableReason.VideoType.INCOMING)
            )
            AnalyticsTracker.track(
                "Mobile App - Meeting Videogrid - Autochange to Active Talker",
                null,
            )
        }
        // DRIVING and NO_VIDEO pass through unchanged. Other modes become ACTIVE_TALKER under an
        // ACTIVE_TALKER limit and NO_VIDEO under any other non-NONE limit, so ACTIVE_TALKER
        // requested with AUDIO_ONLY gives NO_VIDEO.
        if (downLinkLimitMode != BandwidthLimitMode.NONE && mode != VideoMode.DRIVING) {
            mode = if (mode != VideoMode.NO_VIDEO) {
                when (downLinkLimitMode) {
                    BandwidthLimitMode.ACTIVE_TALKER -> VideoMode.ACTIVE_TALKER
                    else -> VideoMode.NO_VIDEO
                }
            } else {
                mode
            }
        }

        return mode
    }

    /**
     * Returns a suspend lambda so it can be passed straight to `onEach`.
     */
    private fun logValue(name: String): suspend (Any?) -> Unit = {
        logger.d("$name, value=$it")
    }

    /**
     * Sends the link-quality settings first, then starts each device and announces it right after
     * it is started.
     */
    private fun startDevices() {
        socketConnection.send(SlowlinkEvent(size = 7))
        socketConnection.send(LinkQualityEvent(size = 7))
        mediaDevices.startMicrophone()
        socketConnection.send(MicrophoneEvent("Android mic"))
        mediaDevices.startCamera()
        socketConnection.send(CameraEvent("Android cam"))
    }

    /**
     * Tells the node the current mic and camera mute states after a reconnect; `session` is null
     * when no session config is present.
     */
    private suspend fun reInitConnection() {
        val session = socketConnection.sessionConfig?.sessionId
        val isMuted = micMute.first()
        val isVideoOff = videoMute.first()
        socketConnection.send(MediaStateEvent(session, isMuted, isVideoOff))
    }
}
