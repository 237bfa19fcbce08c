/*
 * Manages the outgoing video of a meeting: the reasons video is paused, the camera the publisher
 * should use, and the lifecycles of the capturer and the peer-connection publisher. setup must run
 * before start, because start reads the lateinit flows that setup takes from the other managers.
 * start launches collectors in the given scope. They create a capturer when the session starts and
 * configure it from the combined camera state. They also keep a publisher only while a camera id
 * remains after the pause reasons are applied. Callers read video data, peer state, bandwidth and
 * pause state through flows derived from the publisher and capturer state flows.
 */
package net.evvotec.anymeeting.janus.features.media.video

import attendee.Attendee
import capture.Capturer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import media.CapturerConfigurationState
import media.ScreenSize
import media.VideoConfig
import media.VideoData
import net.evvotec.anymeeting.janus.data.datasource.network.socket.NodeMessageFilter
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.VideoDisableReason
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode
import net.evvotec.anymeeting.janus.data.model.peer.CapturerState
import net.evvotec.anymeeting.janus.data.model.peer.PauseReason
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import net.evvotec.anymeeting.janus.data.model.settings.BandwidthLimitMode
import net.evvotec.anymeeting.janus.data.model.settings.FilterType
import net.evvotec.anymeeting.janus.features.attendee.IAttendeeManager
import net.evvotec.anymeeting.janus.features.media.IMediaManager
import net.evvotec.anymeeting.janus.features.media.audio.IAudioManager
import net.evvotec.anymeeting.janus.features.media.peer.RtcConnectionFactory
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionPublisher
import net.evvotec.anymeeting.janus.features.media.video.config.IVideoPublisherConfigManager
import net.evvotec.anymeeting.janus.features.settings.IE2eeManager
import net.evvotec.anymeeting.janus.features.settings.IMeetingNetworkManager
import net.evvotec.anymeeting.janus.features.settings.ISettingsManager
import net.evvotec.anymeeting.janus.util.clear
import app.util.launchIn as collectIn
import net.evvotec.anymeeting.janus.util.filterBy
import net.evvotec.anymeeting.janus.util.handleEach
import net.evvotec.anymeeting.janus.util.logged
import net.evvotec.anymeeting.janus.util.resetOnCompletion
import net.evvotec.anymeeting.janus.util.set
import net.evvotec.anymeeting.janus.util.switchMap
import net.evvotec.anymeeting.janus.util.update
import plugin.IManager
import settings.E2EESdpStatus
import settings.VideoFilter

@OptIn(ExperimentalCoroutinesApi::class)
internal class VideoOutManager(
    private val socket: SocketConnection,
    private val connectionFactory: RtcConnectionFactory
) : IVideoOutManager {
    /**
     * Set to true by markStarted. Reset to false when the scope passed to start completes. It is
     * paired with the reasons in pauseReasons, but isPaused reads only the reasons.
     */
    private val started = MutableStateFlow(false)
    /**
     * Holds every active pause reason, so several sources can each keep video paused on their own.
     * For example, with ON_HOLD and VIDEO_MODE both set, clearing ON_HOLD still leaves video
     * paused.
     */
    private val pauseReasonSet = MutableStateFlow<Set<PauseReason>>(emptySet())
    private val pauseReasons =
        combine(started, pauseReasonSet) { isVideoStarted, reasons ->
            isVideoStarted to reasons
        }
    /**
     * The current publisher. It is created and dropped only by updatePublisher, and it stays null
     * while there is no capturer or no publisher camera id.
     */
    private val publisher = MutableStateFlow<PeerConnectionPublisher?>(null)

    // The final state of the capturer
    private val cameraState: MutableStateFlow<CapturerConfigurationState?> =
        MutableStateFlow(null)

    // Camera id the publisher works with
    private val publisherCameraId = MutableStateFlow<String?>(null)
    /**
     * The active capturer. It is created when sessionStarted turns true and cleared when it turns
     * false. start calls start on each new capturer.
     */
    val publisherSession =
        MutableStateFlow<Capturer?>(null)
    /**
     * Exposes the single publisher as a list with zero or one entry.
     */
    private val publishers = publisher.map { listOfNotNull(it) }

    // Camera selected by the UI
    val selectedCameraId = MutableStateFlow<String?>(null)

    // Front camera flag selected by the UI
    private val selectedFrontCamera = MutableStateFlow<Boolean?>(null)

    /**
     * Starts with no filter. A non-null preview filter overrides this value when the capturer
     * configuration is built.
     */
    private val videoFilter =
        MutableStateFlow(VideoFilter(FilterType.NONE, null))

    /**
     * True while any pause reason is recorded, whether or not markStarted was called.
     */
    private val isPaused = pauseReasons.map { it.second.isNotEmpty() }

    // Without publisher statistics the data is built from the capturer state
    private val videoStateFlow =
        publisher.flatMapLatest { publisher ->
            val stats = publisher?.videoData
            // Publisher statistics win when present. Otherwise a VideoData is built only when both
            // a publisher camera id and capturer info exist. For example, a capturer in any state
            // but STARTED gives paused = true, and a null camera id (any pause reason set) gives
            // null.
            when {
                stats != null -> stats.map { it }
                else -> combine(
                    publisherSession.flatMapLatest { capturer -> capturer?.info ?: flowOf(null) },
                    publisherCameraId
                ) { capturerInfo, publisherCameraId ->
                    when {
                        // Without a publisher there are no live connection figures, so fixed
                        // values are used and the peer state is reported as DISCONNECTED.
                        publisherCameraId != null && capturerInfo != null -> VideoData(
                            0L,
                            0L,
                            true,
                            capturerInfo.frontCamera,
                            RtcPeerState.DISCONNECTED,
                            true,
                            width = capturerInfo.width,
                            height = capturerInfo.height,
                            paused = capturerInfo.state != CapturerState.STARTED
                        )

                        else -> null
                    }
                }
            }
        }

    /**
     * These fields are assigned in setup. Any flow in start that reads one before setup has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var peerState: Flow<RtcPeerState>
    private lateinit var videoMode: Flow<VideoMode>
    private lateinit var upLinkLimitMode: Flow<BandwidthLimitMode>
    private lateinit var isVideoLimitReached: StateFlow<Boolean>
    private lateinit var attendees: Flow<Collection<Attendee>>
    private lateinit var micMute: Flow<Boolean>
    private lateinit var isOnHold: Flow<Boolean>
    private lateinit var freeSwitchState: Flow<Boolean>
    private lateinit var sessionStarted: Flow<Boolean>
    private lateinit var screenSizeChanged: Flow<ScreenSize>
    private lateinit var videoDisableReason: MutableSharedFlow<VideoDisableReason>
    private lateinit var e2eeState: Flow<E2EESdpStatus>
    private lateinit var previewEnabled: Flow<Boolean>
    private lateinit var previewCameraId: StateFlow<String?>
    private lateinit var previewFrontCamera: StateFlow<Boolean?>
    private lateinit var previewFilter: StateFlow<VideoFilter?>
    private lateinit var videoConfig: Flow<VideoConfig>
    private lateinit var upLinkSpeedTest: StateFlow<*>

    /**
     * True whenever videoStateFlow has data, either from publisher statistics or from capturer
     * info with a camera id.
     */
    private val isPublishing = videoStateFlow.map { it != null }
    /**
     * Reports DISCONNECTED while no publisher exists, and follows each new publisher's state.
     */
    private val peerStateFlow =
        publisher.flatMapLatest { videoOutPublisher -> videoOutPublisher?.peerState ?: flowOf(RtcPeerState.DISCONNECTED) }
    override fun getVideoData(): Flow<VideoData?> = videoStateFlow
    override fun getPublisherPeerState(): Flow<RtcPeerState> = peerStateFlow
    override fun getPublishingState(): Flow<Boolean> = isPublishing
    override fun getActiveCapturer(): Flow<Capturer?> = publisherSession
    override fun getPublishers(): Flow<List<PeerConnectionPublisher>> = publishers
    override fun getPausedState(): Flow<Boolean> = isPaused
    override fun markStarted() {
        started.value = true
    }

    /**
     * Each manager is found by type. If one is missing, firstOrNull yields null and the cast to a
     * non-null type throws. The media manager's videoDisableReason must really be a
     * MutableSharedFlow, because start emits capturer errors into it.
     */
    override fun setup(managers: List<IManager>) {
        (managers.firstOrNull { it is IMediaManager } as IMediaManager).let { commonState ->
            videoDisableReason = commonState.videoDisableReason as MutableSharedFlow<VideoDisableReason>
            videoMode = commonState.videoMode
            freeSwitchState = commonState.freeSwitchState
            sessionStarted = commonState.sessionStarted
            isOnHold = commonState.isOnHold
        }
        (managers.firstOrNull { it is IAudioManager } as IAudioManager).let { audioState ->
            peerState = audioState.peerState
            micMute = audioState.micMute
        }
        (managers.firstOrNull { it is ISettingsManager } as ISettingsManager).let { fatState ->
            screenSizeChanged = fatState.screenSizeChanged
            isVideoLimitReached = fatState.isVideoLimitReached
        }
        (managers.firstOrNull { it is IMeetingNetworkManager } as IMeetingNetworkManager).let { uplinkConfig ->
            upLinkLimitMode = uplinkConfig.upLinkLimitMode
            upLinkSpeedTest = uplinkConfig.upLinkSpeedTest
        }
        (managers.firstOrNull { it is IVideoPublisherConfigManager } as IVideoPublisherConfigManager).let { publisherState ->
            videoConfig = publisherState.videoConfig
        }
        (managers.firstOrNull { it is IAttendeeManager } as IAttendeeManager).let { attendees ->
            this.attendees = attendees.attendees
        }
        (managers.firstOrNull { it is IE2eeManager } as IE2eeManager).let { e2ee ->
            e2eeState = e2ee.e2eeState
        }
        (managers.firstOrNull { it is IVideoPreviewManager } as IVideoPreviewManager).let { preview ->
            previewEnabled = preview.previewEnabled
            previewCameraId = preview.previewCameraId
            previewFrontCamera = preview.previewFrontCamera
            previewFilter = preview.previewFilter
        }
    }

    // Creates the publisher when enabled and none exists yet, drops it when disabled
    private fun updatePublisher(enabled: Boolean, capturer: Capturer?) {
        // An enabled call keeps any existing publisher, so repeated emissions do not recreate it.
        // A new publisher receives the cameraState flow itself, so it follows later configuration
        // changes.
        publisher.update { current ->
            if (enabled && current != null) current
            else if (enabled) connectionFactory.createPublisher(micMute, cameraState, capturer)
            else null
        }
    }

    override fun start(scope: CoroutineScope) {
        // Each of these collectors maps one external signal to one pause reason, adding it while
        // the signal is true and removing it when false.
        isOnHold.collectIn(scope) { onHold ->
            setPaused(onHold, PauseReason.ON_HOLD)
        }

        // Free switch is turned on only while a publisher exists. Turning it off is always
        // applied, so the free switch reason is cleared even with no publisher.
        freeSwitchState.filterBy { publisher.value != null || !it }
            .collectIn(scope) { freeSwitch ->
                setPaused(freeSwitch, PauseReason.FREE_SWITCH)
            }

        // Only AUDIO_ONLY mode pauses video; any other mode clears this reason.
        videoMode.collectIn(scope) { videoMode ->
            setPaused(videoMode == VideoMode.AUDIO_ONLY, PauseReason.VIDEO_MODE)
        }

        // Each new limit mode is applied to the publisher present at that moment. If there is
        // none, the value is not stored here.
        upLinkLimitMode.collectIn(scope) {
            publisher.value?.setBandwidthLimit(it)
        }

        isVideoLimitReached.collectIn(scope) {
            setPaused(it, PauseReason.VIDEO_LIMIT)
        }

        // Attendee messages go to the current publisher and are dropped while none exists.
        socket.listenNodeEvent(NodeMessageFilter("attendee-message"))
            .collectIn(scope) { message ->
                publisher.value?.onAttendeeMessage(message)
            }

        publisherCameraId.logged().launchIn(scope)
        cameraState.logged().launchIn(scope)
        // Any pause reason forces the publisher camera id to null, which makes updatePublisher
        // drop the publisher. Otherwise the UI selection wins over the preview. For example,
        // selected null, preview "a", no reasons gives "a"; adding ON_HOLD then gives null.
        combine(
            selectedCameraId,
            previewCameraId,
            pauseReasons
        ) { selectedCameraId, previewCameraId, pauseState ->
            if (pauseState.second.isNotEmpty()) null else selectedCameraId ?: previewCameraId
        }.update(publisherCameraId).launchIn(scope)

        // Unlike publisherCameraId, this id ignores pause reasons, so the capturer stays
        // configured while video is paused.
        val id = combine(selectedCameraId, previewCameraId) { selectedCameraId, previewCameraId ->
            selectedCameraId ?: previewCameraId
        }
        // The front-camera flag comes only from the preview, and the selected UI flag is not used
        // here. A null camera id yields a null state, which the configure step below skips.
        combine(
            id,
            previewFrontCamera,
            videoFilter,
            previewFilter,
            videoConfig
        ) { cameraId, frontCamera, filter, previewFilter, config ->
            cameraId?.let {
                CapturerConfigurationState(it, frontCamera == true, previewFilter ?: filter, config)
            }
        }.update(cameraState).launchIn(scope)

        selectedCameraId.logged().launchIn(scope)
        videoFilter.logged().launchIn(scope)

        // Screen size changes reach only the current capturer.
        screenSizeChanged.collectIn(scope) { screenSize ->
            publisherSession.value?.onScreenSizeChanged(screenSize)
        }

        // flatMapLatest switches to the newest capturer's errors and stops listening to the
        // previous one.
        publisherSession
            .flatMapLatest { capturer -> capturer?.errors ?: emptyFlow() }
            .collectIn(scope) { reason ->
                videoDisableReason.emit(reason)
            }

        // Each capturer emitted is started. When the scope ends, the current one is stopped.
        publisherSession
            .handleEach { capturer -> capturer?.start() }
            .onCompletion { publisherSession.value?.stop() }
            .launchIn(scope)

        // A true value passes only while no capturer exists, so repeated starts do not replace it.
        // A false value always passes, stopping the capturer before clearing it.
        sessionStarted
            .filterBy { publisherSession.value == null || !it }
            .handleEach { sessionStarted ->
                if (!sessionStarted) publisherSession.value?.stop()
                publisherSession.value = if (sessionStarted) connectionFactory.createCapturer() else null
            }
            .launchIn(scope)

        // The capturer is reconfigured whenever either it or the camera state changes, as long as
        // both are non-null.
        combine(
            publisherSession,
            cameraState
        ) { capturer, capturerState ->
            if (capturer != null && capturerState != null) capturer.configure(capturerState)
        }.launchIn(scope)

        pauseReasonSet.resetOnCompletion(emptySet()).launchIn(scope)
        started.resetOnCompletion(false).launchIn(scope)

        // Each new publisher is started in the same scope as the collectors.
        publisher.logged()
            .handleEach { videoOutPublisher -> videoOutPublisher?.start(scope) }
            .launchIn(scope)

        // Re-emits the camera id whenever the uplink limit mode or speed test changes. Each
        // emission reruns updatePublisher, which keeps an existing publisher while the id stays
        // non-null.
        val cameraId = combine(publisherCameraId, upLinkLimitMode, upLinkSpeedTest) { cameraId, _, _ ->
            cameraId
        }
        // Losing the capturer drops the publisher at once. While a capturer exists, the publisher
        // is enabled or dropped as the camera id turns non-null or null.
        publisherSession
            .onEach { capturer ->
                if (capturer == null) updatePublisher(false, null)
            }
            .switchMap { capturer ->
                cameraId.map { camera -> updatePublisher(camera != null, capturer) }
            }
            .launchIn(scope)
    }

    /**
     * The front-camera flag stored here is only exposed through getFrontCamera. The capturer
     * configuration takes its flag from the preview.
     */
    override fun selectCamera(cameraId: String?, frontCamera: Boolean?) {
        selectedCameraId.value = cameraId
        selectedFrontCamera.value = frontCamera
    }

    /**
     * Adds or removes one reason. Calling it twice with the same arguments leaves the set as after
     * the first call.
     */
    override fun setPaused(stopVideo: Boolean, pauseReason: PauseReason) {
        if (stopVideo) pauseReasonSet.set(pauseReason) else pauseReasonSet.clear(pauseReason)
    }

    override fun setFilter(type: VideoFilter) {
        videoFilter.value = type
    }

    override fun getActiveCameraId(): StateFlow<String?> = selectedCameraId
    override fun getFrontCamera(): StateFlow<Boolean?> = selectedFrontCamera
    /**
     * Follows the current publisher's bandwidth and emits nothing while there is no publisher.
     */
    override fun getBandwidth(): Flow<Long> = publisher.flatMapLatest {
        it?.currentBandwidth ?: emptyFlow()
    }

    override fun getFilter(): StateFlow<VideoFilter> = videoFilter
}
