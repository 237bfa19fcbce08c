/*
 * Runs a meeting's media session over a socket connection. init must run first: it takes the
 * audio, video-out, E2EE and network plugins from the listener list and stores their flows in
 * lateinit fields. start then launches every collector in the given scope. Those collectors derive
 * the shown video layout from the requested mode, app visibility and downlink restriction. They
 * also start or stop the session as connection data arrives and track whether the FreeSWITCH leg
 * is up. Send-video-to-fs node events are forwarded to sendVideoToFs.
 */
package media

import app.annotation.messages.MeetingAdminMessage
import app.annotation.messages.MeetingStateMessage
import audio.IAudioManager
import app.call.media.E2eeState
import app.call.media.VideoRestriction
import janus.event.SendVideoToFs
import janus.socket.NamedEventFilter
import janus.socket.SocketConnection
import rtc.media.PeerFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode as ConnectionMode
import app.janus.attendee.AttendeeMediaStatsAudioMessage
import app.janus.attendee.AttendeeMediaStatsMessage2
import app.janus.attendee.AttendeeReconnectedMessage
import net.evvotec.logger.LoggerFactory
import app.janus.peer.PeerConnectionBase
import app.call.participants.FlowParticipantListener
import app.call.participants.ParticipantListener
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import settings.IE2eeManager
import settings.IMeetingNetworkManager
import app.util.launchIn as collectIn
import app.util.combineToList
import app.util.emitTo
import app.util.ignoreValue
import app.util.replayFlowOf
import app.util.skipCurrent
import app.util.skipReplay
import video.IVideoOutManager

class MediaManager(
    private val connection: SocketConnection,
    private val deviceController: PeerFactory
) : IMediaManager {
    private val logger = LoggerFactory.createLogger("MediaManager", "Media connection")

    /**
     * Mode requested through setVideoMode; what is shown comes from layoutModeState.
     */
    private val layoutMode = MutableStateFlow(ConnectionMode.GRID)
    /**
     * True while the app is hidden; see onAppVisibilityChanged.
     */
    private val audioOnlyState = MutableStateFlow(false)
    override val sessionStarted: MutableSharedFlow<Boolean> = replayFlowOf(false)
    override val freeSwitchState = MutableStateFlow(false)
    /**
     * Effective layout exposed as videoMode, rewritten by the combine in start.
     */
    private val layoutModeState = MutableStateFlow(ConnectionMode.GRID)
    private val events = MutableSharedFlow<Any>()
    private val sendVideoState: MutableSharedFlow<SendVideoToFs?> = replayFlowOf(null)

    /**
     * These lateinit flows are set only in init, so calling start before init throws on first
     * access.
     */
    internal lateinit var sipState: Flow<RtcPeerState>
    internal lateinit var videoState: Flow<RtcPeerState>
    private lateinit var micMute: Flow<Boolean>
    private lateinit var videoMute: Flow<Boolean>
    private lateinit var e2eeState: Flow<E2eeState>
    private lateinit var downLinkLimitMode: Flow<VideoRestriction>
    private lateinit var peerConnections: Flow<List<PeerConnectionBase>>

    /**
     * Precondition: init has already run with a complete plugin list.
     */
    override fun start(scope: CoroutineScope) {
        layoutMode.ignoreValue(ConnectionMode.GRID).collectIn(scope) { mode ->
            logger.d("Layout mode: $mode")
        }
        // No value reaches layoutModeState until all three sources have emitted, so
        // downLinkLimitMode gates the layout even though its value is ignored. With audioOnly true
        // the result is always GRID, whatever mode was requested. With audioOnly false the
        // requested mode passes through.
        combine(downLinkLimitMode, layoutMode, audioOnlyState) { _, mode, audioOnly ->
            if (audioOnly) ConnectionMode.GRID else mode
        }.emitTo(layoutModeState).launchIn(scope)
        sessionStarted.skipReplay().onEach { logger.d("SessionStarted, id=$it") }.launchIn(scope)
        // Runs initDevices again each time any of the four sources emits, once all four have
        // emitted at least once. With the login, the Janus session and the meeting's initial
        // payload all there, the devices get their config and the media session starts; without
        // one of them it stops.
        combine(
            connection.sessionFlow,
            connection.latencyFlow,
            connection.mediaFlow,
            e2eeState
        ) { connectionInfo, sessionId, payload, _ ->
            initDevices()
            // If any one of the three values is null, the config is skipped and the session reads
            // as stopped.
            if (connectionInfo == null || sessionId == null || payload == null) {
                sessionStarted.emit(false)
            } else {
                // The config is set before true is emitted, so collectors that react to true find
                // the devices configured.
                deviceController.initializeConfig(sessionId, connectionInfo, payload)
                sessionStarted.emit(true)
            }
        }.launchIn(scope)
        freeSwitchState.skipCurrent().onEach { logger.d("FreeSwitchState$it") }.launchIn(scope)
        // Each fs-connection-complete event reports the current mic and video mute values, then
        // marks the FreeSWITCH (audio bridge) connection up; a lost node link or SIP leg marks it down.
        connection.observeTopic("fs-connection-complete").collectIn(scope) {
            // This suspends until both mute flows have a value, so freeSwitchState stays false
            // until then.
            reportSessionState()
            freeSwitchState.value = true
        }
        connection.controlState.collectIn(scope) { state ->
            logger.d("Control state: $state")
            // Only disconnection changes the flag here; a reconnect waits for the next
            // fs-connection-complete.
            if (state.isDisconnected) freeSwitchState.value = false
        }
        // The node hears each SIP state as the attendee's ICE connectivity (attendee-connectivity-updated).
        sipState.distinctUntilChanged().collectIn(scope) { state ->
            logger.d("SIP state: $state")
            FreeswitchStateLabel(state, this)()
            if (state.isDisconnected) freeSwitchState.value = false
        }
        // Each new E2EE key restarts collection of downLinkLimitMode, so the current restriction
        // is logged again after every key change.
        e2eeState.flatMapLatest { downLinkLimitMode }.collectIn(scope) { restriction ->
            logger.d("Video restriction: $restriction")
        }
        val sendVideoFilter = NamedEventFilter("send-video-to-fs")
        // Wrapping the call in flow delays listenNodeEvent until collection starts in scope; every
        // event received is forwarded into sendVideoState.
        flow { emitAll(connection.listenNodeEvent(SendVideoToFs.serializer(), sendVideoFilter)) }.emitTo(sendVideoState).launchIn(scope)
        // This only turns each combined list into its size for logging.
        peerConnections.flatMapLatest { connections -> flowOf(connections.size) }.collectIn(scope) { count ->
            logger.d("Peer connections: $count")
        }
    }

    override val sendVideoToFs: Flow<SendVideoToFs?> get() = sendVideoState

    internal fun getConnection(): SocketConnection = connection

    /**
     * The requested mode can be overridden: while audioOnlyState is true, videoMode still yields
     * GRID.
     */
    override fun setVideoMode(mode: ConnectionMode) {
        layoutMode.value = mode

    }

    override val videoMode: Flow<ConnectionMode> get() {
        return layoutModeState

    }

    /**
     * Runs on every emission of the session combine in start, before the null check, so these four
     * messages go out even when the session is marked stopped.
     */
    internal fun initDevices() {
        connection.dispatchMessage(MeetingAdminMessage(7))
        connection.dispatchMessage(MeetingStateMessage(7))
        connection.dispatchMessage(AttendeeMediaStatsAudioMessage("Android mic"))
        connection.dispatchMessage(AttendeeMediaStatsMessage2("Android cam"))
    }

    override fun init(plugins: List<ParticipantListener>) {
        // firstOrNull returns null when no plugin matches, and the cast then throws. The list must
        // therefore hold an IAudioManager, and likewise an IVideoOutManager, IE2eeManager and
        // IMeetingNetworkManager below.
        val audioPlugin = plugins.firstOrNull { it is IAudioManager } as IAudioManager
        sipState = audioPlugin.sipState
        micMute = audioPlugin.audioMute
        val videoOutPlugin = plugins.firstOrNull { it is IVideoOutManager } as IVideoOutManager
        videoState = videoOutPlugin.getStatusFlow()
        videoMute = videoOutPlugin.getConnectedFlow()
        // Joins the participant flows of every FlowParticipantListener plugin and flattens the
        // result into one list of peer connections.
        peerConnections = plugins.filterIsInstance<FlowParticipantListener>()
            .map { it.observeParticipants() }
            .combineToList()
            .map { it.flatten() }
        e2eeState = plugins.firstOrNull { it is IE2eeManager }.let {
            it as IE2eeManager
            it.currentKey
        }
        downLinkLimitMode = plugins.firstOrNull { it is IMeetingNetworkManager }.let {
            it as IMeetingNetworkManager
            it.observeLinks()
        }
    }

    /** A hidden app keeps the meeting's audio only. */
    fun onAppVisibilityChanged(visible: Boolean) {
        // Hiding the app (visible false) sets audioOnly true, which forces layoutModeState to
        // GRID.
        audioOnlyState.value = !visible
    }

    override val errors: SharedFlow<Any> get() {
        return events
    }

    /**
     * Suspends until micMute and videoMute have each produced a value; email is null when
     * there is no connection info.
     */
    private suspend fun reportSessionState() {
        // Both mute values come from the first emission of each flow, so a later change is
        // reported only by the next fs-connection-complete.
        connection.dispatchMessage(
            AttendeeReconnectedMessage(
                connection.getCurrentSession()?.email,
                micMute.first(),
                videoMute
                    .first()
            )

        )

    }
}
