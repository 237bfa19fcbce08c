/*
 * Holds the single outgoing camera publisher and exposes its state as Kotlin flows. bindManagers
 * must run first, because it fills the lateinit flows from the peer managers it is given.
 * startCollecting then launches collectors in the caller's scope that link those flows, the
 * socket's "attendee-message" events and local state to the helper handlers. Room id, pause
 * reasons, paused flag, video-out type, session config, capture manager and publisher live in
 * local MutableStateFlows. The camera, status, bitrate and connection flows are derived from these
 * and read through the getters.
 */
package video

import attendee.IAttendeeManager
import audio.IAudioManager
import rtc.media.CaptureManager
import video.config.NotificationProvider as IVideoPublisherConfigManager
import errors.ErrorCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import media.IMediaManager
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode as ConnectionMode
import net.evvotec.anymeeting.janus.data.model.peer.PauseReason
import app.call.config.BasePublisherConfig
import app.call.config.CaptureSize
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.call.config.VideoConnectionInfo
import app.call.config.VideoPublisherConfig
import app.call.media.BackgroundEffect
import app.call.media.E2eeState
import app.call.media.VideoRestriction
import app.call.participants.ParticipantListener
import app.analytics3.PauseChecker
import app.media.peer.RtcConnectionFactory
import attendee.Attendant
import app.janus.peer.PeerConnectionPublisher
import settings.IE2eeManager
import settings.IMeetingNetworkManager
import app.network.SettingsManagerApi as ISettingsManager
import janus.socket.NamedEventFilter
import janus.socket.SocketConnection
import app.util.addToSet
import app.util.launchIn as collectIn
import app.util.emitTo
import app.util.onChange
import app.util.removeFromSet
import app.util.resetOnCompletion
import app.util.resetToCurrentValue
import app.util.whenNotNull
import app.util.whenTrue
import app.janus.flow.CapturerChangeHandler
import app.janus.flow.CapturerCloseHandler
import app.janus.flow.CapturerInfoBuilder
import app.janus.flow.CapturerReleaseHandler
import app.janus.flow.CapturerUpdateAction
import app.janus.flow.CapturerUpdateCollector
import app.janus.flow.ClearCapturerAction
import app.janus.flow.ConnectionLostWatcher
import app.janus.flow.FlowStateSupplier
import app.janus.flow.ForbidVideosHandler
import app.janus.flow.MapVideoDataContinuation
import app.janus.flow.ObserveCapturerFlatMap
import app.janus.flow.PublisherConnectionHandler
import app.janus.flow.PublisherFlowFactory
import app.janus.flow.PublisherStateReset
import app.janus.flow.SocketNodeEventListener
import app.janus.flow.VideoConfigGetter
import app.janus.flow.VideoOutDisableReasonCollector
import app.janus.flow.VideoOutRequestHandler

/**
 * The publishers flow holds at most one PeerConnectionPublisher; messageHub feeds socket events to
 * startCollecting, and mediaController builds the camera connection in updatePublisher.
 */
class VideoOutManager(
    private val messageHub: SocketConnection,
    internal val mediaController: RtcConnectionFactory
) : IVideoOutManager {
    /**
     * Every lateinit flow here is assigned only in bindManagers; reading one before that call
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var videoMode: Flow<ConnectionMode>
    internal lateinit var audioState: Flow<RtcPeerState>
    internal lateinit var micMute: Flow<Boolean>
    private lateinit var freeSwitchState: Flow<Boolean>
    private lateinit var sessionStarted: Flow<Boolean>
    internal lateinit var videoConfig: Flow<VideoPublisherConfig>
    internal lateinit var attendees: Flow<Collection<Attendant>>
    internal lateinit var mediaState: MutableSharedFlow<ErrorCode>
    internal lateinit var e2eeState: Flow<E2eeState>
    private lateinit var screenSizeChanged: Flow<CaptureSize>
    private lateinit var isVideoLimitReached: StateFlow<Boolean>
    private lateinit var upLinkLimitMode: Flow<VideoRestriction>
    /**
     * Set to true by pause(); startCollecting registers resetOnCompletion(false) on it.
     */
    private val pausedState: MutableStateFlow<Boolean> =
        MutableStateFlow(false)
    /**
     * Written by setPauseReason; being a Set, a reason added twice is held once.
     */
    private val pauseReasonsSet: MutableStateFlow<Set<PauseReason>> =
        MutableStateFlow(setOf())

    // Once paused, the low bandwidth reason no longer counts.
    private val pauseReasons: Flow<Collection<PauseReason>> =
        combine(
            pausedState,
            pauseReasonsSet
        ) { paused, reasons ->
            if (paused) reasons.filter { it != PauseReason.LOW_BANDWIDTH } else reasons
        }
    /**
     * The one publisher slot, filled or cleared only through updatePublisher's update call in this
     * class; cameraFlow, statusFlow and bitrateFlow all switch when it changes.
     */
    internal val publishers =
        MutableStateFlow<PeerConnectionPublisher?>(null)
    internal val subscriberState =
        MutableStateFlow<CaptureManager?>(null)
    private val sessionState =
        MutableStateFlow<BasePublisherConfig?>(null)
    private val publisherListFlow: Flow<List<PeerConnectionPublisher>> =
        publishers.map { listOfNotNull(it) }
    private val roomId =
        MutableStateFlow<String?>(null)
    private val videoOutType =
        MutableStateFlow(BackgroundEffect.NONE)
    /**
     * True whenever any pause reason remains after filtering: reasons {LOW_BANDWIDTH} with paused
     * false gives true, but with paused true the filter empties the list and it gives false.
     */
    private val hasVideoFlow: Flow<Boolean> =
        pauseReasons.map { it.isNotEmpty() }
    /**
     * Computed by PauseChecker.isPausedByNetworkOrUser over the already-filtered reasons, so
     * LOW_BANDWIDTH is ignored here too once pause() ran.
     */
    private val activeFlow: Flow<Boolean> =
        pauseReasons.map(PauseChecker::isPausedByNetworkOrUser)

    // The room id, or null while any pause reason is present.
    internal val cameraWithPause: Flow<String?> =
        combine(roomId, hasVideoFlow) { id, paused -> if (paused) null else id }
    /**
     * transformLatest cancels the running MapVideoDataContinuation for the old publisher as soon
     * as a new one, or null, is emitted.
     */
    private val cameraFlow: Flow<VideoConnectionInfo?> =
        publishers.transformLatest(
            MapVideoDataContinuation(
                subscriberState,
                cameraWithPause
            )::invoke
        )

    // Emits true while the camera connection is not connected.
    internal val connectedFlow: Flow<Boolean> =
        cameraFlow.map { it?.state?.isConnected() != true }
    /**
     * With no publisher this emits DISPOSED; flatMapLatest drops the previous publisher's
     * stateFlow when the slot changes.
     */
    private val statusFlow: Flow<RtcPeerState> =
        publishers.flatMapLatest { it?.stateFlow ?: flowOf(RtcPeerState.DISPOSED) }
    /**
     * Follows the current publisher's curDurationFlow, and emits null while there is no publisher.
     */
    private val bitrateFlow: Flow<Long?> =
        publishers.flatMapLatest { it?.curDurationFlow ?: flowOf(null) }

    /**
     * As a StateFlow, setting the same effect again emits nothing new.
     */
    override fun setVideoOutType(type: BackgroundEffect) {
        videoOutType.value = type
    }

    /**
     * Each call launches a full new set of collectors in scope, so it should follow bindManagers
     * once per scope.
     */
    override fun startCollecting(
        scope: CoroutineScope
    ) {
        // Passes freeSwitchState through whenTrue with FlowStateSupplier and hands the results to
        // ConnectionLostWatcher.
        freeSwitchState.whenTrue(
            FlowStateSupplier(this)
        ).collectIn(scope, ConnectionLostWatcher(this)::invoke)
        videoMode.collectIn(scope, VideoOutDisableReasonCollector(this)::invoke)
        upLinkLimitMode.collectIn(scope, ForbidVideosHandler(this)::invoke)
        isVideoLimitReached.collectIn(
            scope,
            onVideoLimitReached(this)
        )
        // Socket events are filtered by the name "attendee-message" before VideoOutRequestHandler
        // sees them.
        flow(
            SocketNodeEventListener(
                messageHub,
                NamedEventFilter("attendee-message")
            )::invoke
        ).collectIn(
            scope,
            VideoOutRequestHandler(this)::invoke
        )
        roomId.resetToCurrentValue()
            .launchIn(scope)
        sessionState.resetToCurrentValue()
            .launchIn(scope)
        videoOutType.resetToCurrentValue()
            .launchIn(scope)
        screenSizeChanged.collectIn(scope, CapturerUpdateCollector(this))
        // transformLatest restarts ObserveCapturerFlatMap for each new capture manager, cancelling
        // the work for the previous one.
        subscriberState.transformLatest(ObserveCapturerFlatMap())
            .collectIn(scope, ClearCapturerAction(this))
        // CapturerReleaseHandler runs on changes of the capture manager, and CapturerCloseHandler
        // runs when this collection ends with the scope.
        subscriberState.onChange(CapturerReleaseHandler())
            .onCompletion(CapturerCloseHandler(this))
            .launchIn(scope)
        sessionStarted.whenTrue(
            VideoConfigGetter(this)
        ).onChange(CapturerChangeHandler(this))
            .launchIn(scope)
        // combine emits only after all three inputs have emitted once, so sessionState stays null
        // until videoConfig produces a config. The built BasePublisherConfig is written into
        // sessionState.
        combine(
            cameraWithPause,
            videoOutType,
            videoConfig,
            CapturerInfoBuilder()::invoke
        ).emitTo(
            sessionState
        ).launchIn(scope)
        // CapturerUpdateAction runs for each new pair of capture manager and session config; the
        // values it returns are discarded by launchIn, so it runs only for its effects.
        combine(
            subscriberState,
            sessionState,
            CapturerUpdateAction()::invoke
        ).launchIn(scope)
        pauseReasonsSet.resetOnCompletion(emptySet())
            .launchIn(scope)
        pausedState.resetOnCompletion(false)
            .launchIn(scope)
        // PublisherConnectionHandler receives the collecting scope and reacts to each change of
        // the publisher slot.
        publishers.resetToCurrentValue()
            .onChange(PublisherConnectionHandler(scope)::invoke)
            .launchIn(scope)
        // PublisherStateReset runs for every capture manager value, null included;
        // PublisherFlowFactory runs only for non-null ones.
        subscriberState.onEach(
            PublisherStateReset(this)::invoke
        ).whenNotNull(PublisherFlowFactory(this)::invoke).launchIn(scope)
    }

    /**
     * Null clears the camera: cameraWithPause then emits null whatever the pause reasons are.
     */
    override fun setRoomId(id: String?) {
        roomId.value = id
    }

    /**
     * pause true adds the reason and false removes it; hasVideoFlow turns false only when no
     * unfiltered reason is left.
     */
    override fun setPauseReason(pause: Boolean, pauseReason: PauseReason) {
        if (pause) pauseReasonsSet.addToSet(pauseReason)
        else pauseReasonsSet.removeFromSet(pauseReason)
    }

    /**
     * For each interface the first listener of that type is used, and one listener may serve
     * several roles. If none matches, the cast of null to a non-null type throws and the later
     * fields stay unset.
     */
    override fun bindManagers(list: List<ParticipantListener>) {
        (list.firstOrNull { manager ->
            manager is IMediaManager
        } as IMediaManager).also {
            // The cast keeps the media manager's own errors flow object, so values emitted to
            // mediaState reach that manager's collectors.
            mediaState = it.errors as MutableSharedFlow<ErrorCode>
            videoMode = it.videoMode
            freeSwitchState = it.freeSwitchState
            sessionStarted = it.sessionStarted
        }
        (list.firstOrNull { manager ->
            manager is IAudioManager
        } as IAudioManager).also {
            audioState = it.sipState
            micMute = it.audioMute
        }
        (list.firstOrNull { manager ->
            manager is ISettingsManager
        } as ISettingsManager).also {
            screenSizeChanged = it.feedEvents
            isVideoLimitReached = it.feedLimitReached
        }
        (list.firstOrNull { manager ->
            manager is IMeetingNetworkManager
        } as IMeetingNetworkManager).also {
            upLinkLimitMode = it.observeNotices()
        }
        (list.firstOrNull { manager ->
            manager is IVideoPublisherConfigManager
        } as IVideoPublisherConfigManager).also {
            videoConfig = it.getConfig()
        }
        (list.firstOrNull { manager ->
            manager is IAttendeeManager
        } as IAttendeeManager).also {
            attendees = it.observeAttendees()
        }
        (list.firstOrNull { manager ->
            manager is IE2eeManager
        } as IE2eeManager).also {
            e2eeState = it.currentKey
        }
    }

    /**
     * Once true, LOW_BANDWIDTH no longer counts in pauseReasons, which changes hasVideoFlow,
     * activeFlow and cameraWithPause.
     */
    override fun pause() {
        pausedState.value = true
    }

    /**
     * Returns the mutable flow itself, so callers can change the room id without calling
     * setRoomId.
     */
    fun getRoomId(): MutableStateFlow<String?> {
        return roomId
    }

    /**
     * The same flow as getRoomId, exposed read-only.
     */
    override fun getRoomIdState(): StateFlow<String?> =
        roomId

    override fun getBitrate(): Flow<Long?> {
        return bitrateFlow
    }

    override fun getConnectedFlow(): Flow<Boolean> {
        return connectedFlow
    }

    override fun getActiveFlow(): Flow<Boolean> =
        activeFlow

    override fun getCameraFlow(): Flow<VideoConnectionInfo?> {
        return cameraFlow
    }

    override fun getStatusFlow(): Flow<RtcPeerState> {
        return statusFlow
    }

    override fun getVideoOutType(): Flow<BackgroundEffect> {
        return videoOutType
    }

    override fun getPublisherList(): Flow<List<PeerConnectionPublisher>> {
        return publisherListFlow
    }

    companion object {
        // At the meeting's video limit a camera that is not published yet cannot start, so its room
        // id is cleared; a publisher already sending keeps its place.
        private fun onVideoLimitReached(instance: VideoOutManager): suspend (Boolean) -> Unit = { reached ->
            if (reached && instance.publishers.value == null) instance.setRoomId(null)
        }

        // Keeps an existing publisher when adding, creates one if there is none, clears it otherwise.
        internal fun updatePublisher(
            instance: VideoOutManager,
            addPublisher: Boolean,
            capture: CaptureManager
        ) {

            // update applies the lambda through compare-and-set on the StateFlow. Removing drops
            // the publisher from the slot, and statusFlow then falls back to DISPOSED and
            // bitrateFlow to null.
            instance.publishers.update { publisher: PeerConnectionPublisher? ->
                if (addPublisher) publisher ?: instance.mediaController.createCameraConnection(
                    instance.micMute,
                    instance.sessionState,
                    capture
                )
                else null
            }
        }
    }
}
