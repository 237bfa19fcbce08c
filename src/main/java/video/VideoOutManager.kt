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
import kotlinx.coroutines.flow.d0_2
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.j_2
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.r_2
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
import settings.ISettingsManager
import janus.socket.NamedEventFilter
import janus.socket.SocketConnection
import app.util.addToSet
import app.util.launchIn as collectIn
import util.emitInto
import app.util.onChange
import app.util.removeFromSet
import app.util.resetOnCompletion
import app.util.resetToCurrentValue
import app.util.whenNotNull
import app.util.whenTrue

class VideoOutManager(
    private val messageHub: SocketConnection,
    private val mediaController: RtcConnectionFactory
) : IVideoOutManager {
    private lateinit var videoMode: Flow<ConnectionMode>
    private lateinit var audioState: Flow<RtcPeerState>
    private lateinit var micMute: Flow<Boolean>
    private lateinit var freeSwitchState: Flow<Boolean>
    private lateinit var sessionStarted: Flow<Boolean>
    private lateinit var videoConfig: Flow<VideoPublisherConfig>
    private lateinit var attendees: Flow<Collection<Attendant>>
    private lateinit var mediaState: MutableSharedFlow<ErrorCode>
    private lateinit var e2eeState: Flow<E2eeState>
    private lateinit var screenSizeChanged: Flow<CaptureSize>
    private lateinit var isVideoLimitReached: StateFlow<Boolean>
    private lateinit var upLinkLimitMode: Flow<VideoRestriction>
    private val pausedState: MutableStateFlow<Boolean> =
        MutableStateFlow(false)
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
    private val publishers =
        MutableStateFlow<PeerConnectionPublisher?>(null)
    private val subscriberState =
        MutableStateFlow<CaptureManager?>(null)
    private val sessionState =
        MutableStateFlow<BasePublisherConfig?>(null)
    /**
     * Exposes zero or one publisher, never more, since the state holds a single nullable value.
     */
    private val publisherListFlow: Flow<List<PeerConnectionPublisher>> =
        publishers.map { listOfNotNull(it) }
    private val roomId =
        MutableStateFlow<String?>(null)
    private val videoOutType =
        MutableStateFlow(BackgroundEffect.NONE)
    /**
     * True while at least one pause reason remains after the low bandwidth filter.
     */
    private val hasVideoFlow: Flow<Boolean> =
        pauseReasons.map { it.isNotEmpty() }
    private val activeFlow: Flow<Boolean> =
        pauseReasons.map(PauseChecker::isActive)

    // The room id, or null while any pause reason is present.
    private val cameraWithPause: Flow<String?> =
        combine(roomId, hasVideoFlow) { id, paused -> if (paused) null else id }
    private val cameraFlow: Flow<VideoConnectionInfo?> =
        publishers.transformLatest(
            mapVideoData(
                subscriberState,
                cameraWithPause
            )
        )

    // Emits true while the camera connection is not connected.
    private val connectedFlow: Flow<Boolean> =
        cameraFlow.map { it?.state?.isConnected() != true }
    /**
     * With no publisher the status is DISPOSED; switching publishers drops the old state stream.
     */
    private val statusFlow: Flow<RtcPeerState> =
        publishers.flatMapLatest { it?.getStateFlow() ?: flowOf(RtcPeerState.DISPOSED) }
    /**
     * With no publisher the bitrate is null; flatMapLatest follows only the current publisher.
     */
    private val bitrateFlow: Flow<Long?> =
        publishers.flatMapLatest { it?.getElapsedFlow() ?: flowOf(null) }

    override fun setVideoOutType(type: BackgroundEffect) {
        videoOutType.value = type
    }

    /**
     * Needs bindManagers to have run first, otherwise reading the lateinit flows throws. All
     * collectors live in the given scope and stop when it is cancelled.
     */
    override fun startCollecting(
        scope: CoroutineScope
    ) {
        whenTrue(
            freeSwitchState,
            freeSwitchTrigger(this)
        ).collectIn(scope, onFreeSwitch(this))
        videoMode.collectIn(scope, onVideoMode(this))
        upLinkLimitMode.collectIn(scope, onUpLinkLimit(this))
        isVideoLimitReached.collectIn(
            scope,
            onVideoLimitReached(this)
        )
        j_2.q(
            attendeeMessages(
                messageHub,
                NamedEventFilter("attendee-message")
            )
        ).collectIn(
            scope,
            onAttendeeMessage(this)
        )
        // Room id, session state and background effect are reset when the scope ends, to whatever
        // resetToCurrentValue restores.
        roomId.resetToCurrentValue()
            .launchIn(scope)
        sessionState.resetToCurrentValue()
            .launchIn(scope)
        videoOutType.resetToCurrentValue()
            .launchIn(scope)
        screenSizeChanged.collectIn(scope, onScreenSize(this))
        subscriberState.transformLatest(subscriberFlatMap())
            .collectIn(scope, onSubscriber(this))
        r_2(
            subscriberState.onChange(subscriberChangeHandler()),
            sessionReset(this)
        ).launchIn(scope)
        whenTrue(
            sessionStarted,
            sessionStartedTrigger(this)
        ).onChange(sessionStartedChanged(this))
            .launchIn(scope)
        // Rebuilds the publisher config whenever the room id (null while paused), background
        // effect or publisher config changes, and writes it into sessionState.
        combine(
            cameraWithPause,
            videoOutType,
            videoConfig,
            combineVideoOut()
        ).emitInto(
            sessionState
        ).launchIn(scope)
        combine(
            subscriberState,
            sessionState,
            combineSessions()
        ).launchIn(scope)
        // Pause reasons and the paused flag go back to empty and false when the scope completes,
        // so a later session starts unpaused.
        pauseReasonsSet.resetOnCompletion(emptySet())
            .launchIn(scope)
        pausedState.resetOnCompletion(false)
            .launchIn(scope)
        // Publisher changes are handled with the same scope, so work started for a publisher ends
        // with the collection.
        publishers.resetToCurrentValue()
            .onChange(publishersChanged(scope))
            .launchIn(scope)
        d0_2(
            subscriberState,
            publisherTransform(this)
        ).whenNotNull(publisherOnNull(this)).launchIn(scope)
    }

    override fun setRoomId(id: String?) {
        roomId.value = id
    }

    /**
     * Reasons are a set, so adding the same reason twice has no extra effect and one removal
     * clears it.
     */
    override fun setPauseReason(pause: Boolean, pauseReason: PauseReason) {
        if (pause) pauseReasonsSet.addToSet(pauseReason)
        else pauseReasonsSet.removeFromSet(pauseReason)
    }

    /**
     * Each required manager must be present in the list; a missing one makes firstOrNull return
     * null and the cast throws. Must run before startCollecting, since the lateinit flows it fills
     * are read there.
     */
    override fun bindManagers(list: List<ParticipantListener>) {
        (list.firstOrNull { manager ->
            manager is IMediaManager
        } as IMediaManager).also {
            // The cast assumes the media manager exposes a mutable shared flow; any other flow
            // type throws here.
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
            screenSizeChanged = it.screenSizeChanged
            isVideoLimitReached = it.isVideoLimitReached
        }
        (list.firstOrNull { manager ->
            manager is IMeetingNetworkManager
        } as IMeetingNetworkManager).also {
            upLinkLimitMode = it.upLinkLimitMode
        }
        (list.firstOrNull { manager ->
            manager is IVideoPublisherConfigManager
        } as IVideoPublisherConfigManager).also {
            videoConfig = it.getConfig()
        }
        (list.firstOrNull { manager ->
            manager is IAttendeeManager
        } as IAttendeeManager).also {
            attendees = it.attendees
        }
        (list.firstOrNull { manager ->
            manager is IE2eeManager
        } as IE2eeManager).also {
            e2eeState = it.e2eeState
        }
    }

    /**
     * Only sets the flag; nothing in this class sets it back to false except the reset on scope
     * completion.
     */
    override fun pause() {
        pausedState.value = true
    }

    /**
     * Returns the mutable flow itself, so callers can change the room id directly.
     */
    fun getRoomId(): MutableStateFlow<String?> {
        return roomId
    }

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
        // Keeps an existing publisher when adding, creates one if there is none, clears it otherwise.
        private fun updatePublisher(
            instance: VideoOutManager,
            addPublisher: Boolean,
            capture: CaptureManager?
        ) {

            // Runs as one atomic update on the state flow, so concurrent callers never create two
            // camera connections; an existing publisher is reused, not replaced.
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
