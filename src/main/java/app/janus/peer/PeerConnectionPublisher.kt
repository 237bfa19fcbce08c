/*
 * Publishes the local microphone and camera to a video room over the socket. connect attaches the
 * videoroom plugin, builds the peer, starts observers and sends an offer. The first offer goes
 * through joinAndConfigure, and later ones through configure once the state is connected or a room
 * was recorded in curDurationFlow. Mic and capture-config changes reach the peer through
 * observeCaptureState. Any failure goes through setError, which detaches the plugin and moves
 * stateFlow to ERROR.
 */
package app.janus.peer

import app.analytics3.RtcStatsExtractor
import app.analytics3.StatsMapper as TimestampCalculator
import net.evvotec.anymeeting.janus.data.model.peer.AudioStatus
import app.call.config.BasePublisherConfig
import net.evvotec.anymeeting.janus.data.model.peer.CapturerState
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.call.config.VideoConnectionInfo
import app.janus.event.JanusEventJSEP
import app.janus.event.JanusEventVideoRoom
import app.janus.signaling.AttachPluginRequest
import app.kick.KickFromVideoRoom
import app.util.launchIn
import analytics.MediaStat
import errors.RequestException
import janus.message.Jsep
import janus.message.publisher.VideoRequestKeyFrame
import janus.message.publisher.VideoRoomCheckExists
import janus.message.publisher.VideoRoomConfigure
import janus.message.publisher.VideoRoomJoinAndConfigure
import janus.socket.SocketConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import janus.socket.sendRequest
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory
import rtc.media.CaptureManager
import rtc.media.PeerFactory
import java.util.concurrent.CancellationException

class PeerConnectionPublisher(
    private val socket: SocketConnection,
    private val peerFactory: PeerFactory,
    private val config: PeerConnectionConfig,
    private val micStateFlow: Flow<AudioStatus>,
    private val capturerConfig: Flow<BasePublisherConfig?>,
    private val captureManager: CaptureManager
) : PeerConnectionBase() {
    private val captureInfoFlow = captureManager.videoCaptureInfo
    /**
     * A null config, or one whose hasSource() is false, counts as video disabled.
     */
    private val videoEnabledFlow = capturerConfig.map { value ->
        value?.hasSource() == true
    }
    /**
     * Taken once per instance and passed to every stats extractor call as the connection label.
     */
    private val label: String = peerFactory.nextConnectionId()
    private val tag = if (isScreenShare) "ScreenShare outgoing video" else "Outgoing video"
    private var log = LoggerFactory.createLogger("PeerConnectionPublisher", tag)

    private var lastStats: JsonObject? = null
    /**
     * Recomputed on each read from the attendee id and screen-share config, then sent as feedId
     * here and as the join id in joinAndConfigure.
     */
    private val timeoutMs: Long get() = TimestampCalculator.adjustTimestamp(config.attendantInfo.attendeeId, config.screenShare)
    /**
     * Emits again whenever the peer state, the video-enabled flag or the capture info changes.
     * While video is disabled, the reported state is DISPOSED whatever the peer state is, so a
     * CONNECTED peer with no source shows DISPOSED with isEnabled false.
     */
    val connectionInfoFlow: Flow<VideoConnectionInfo> = combine(
        stateFlow, videoEnabledFlow, captureInfoFlow
    ) { state, videoEnabled, info ->
        VideoConnectionInfo(
            attendeeId = config.attendantInfo.attendeeId,
            feedId = timeoutMs,
            isOutgoing = true,
            videoSink = info.videoSync,
            state = if (videoEnabled) state else RtcPeerState.DISPOSED,
            isEnabled = videoEnabled,
            handleId = config.peerConnection.handleId,
            width = info.width,
            height = info.height,
            isCameraLoading = info.state == CapturerState.PROGRESS
        )
    }
    /** The video room this publisher joined (null until the join answer says "joined"). */
    val curDurationFlow = MutableStateFlow<Long?>(null)

    fun getElapsedFlow() = curDurationFlow

    fun getVideoConnectionInfoFlow() = connectionInfoFlow

    val isScreenShare: Boolean get() = config.screenShare != null

    override val logger: AppLogger get() = log

    /**
     * The steps run in order inside one launched job, and any exception from them is routed to
     * setError. This includes the camera not starting inside initPeerConnection.
     */
    override fun CoroutineScope.connect(): Job = launch {
        stateFlow.value = RtcPeerState.CONNECTING
        try {
            attachPlugin(socket, config.peerConnection, AttachPluginRequest(config.peerConnection, AttachPluginRequest.AttachData("videoroom")))
            initPeerConnection()
            launchObservers {
                launchPeerObservers(this)
                launchSocketObservers(this, socket, config.peerConnection)
                observeCaptureState(this)
            }
            // If the room check reports no room, the job waits 3 * 1000 = 3000 ms and then offers
            // anyway.
            if (checkRoomExists().not()) delay(3 * 1000L)
            // Clearing the room means the first offer's choice between join and configure rests on
            // stateFlow alone.
            curDurationFlow.value = null
            createOffer(this, iceRestart = false)
        } catch (e: Exception) {
            setError(e)
        }
    }

    /**
     * Each call compares the current stats with those from the previous call.
     */
    override suspend fun getReports(): List<MediaStat> {
        val peerData = ArrayList<MediaStat>()
        val prevStats = lastStats
        val currStats = getStatsJson()
        // The baseline is replaced before the null check, so a failed read leaves the next call
        // with no previous stats.
        lastStats = currStats
        if (currStats == null) return peerData
        val videoConfig = capturerConfig.firstOrNull()
        val isHighQuality = videoConfig?.isPrimary == true
        // Without a publisher config, the bitrate passed on is 0.
        val bitrate = videoConfig?.publisherConfig?.bitrate ?: 0
        val isAudioGranted = micStateFlow.firstOrNull()?.isEnabled() ?: false
        RtcStatsExtractor.createOutboundVideoStats(
            currStats,
            prevStats,
            label,
            bitrate,
            isHighQuality,
        )?.let { peerData.add(it) }
        // Audio stats are added only while the mic state reports enabled, so the list may hold
        // zero, one or two entries.
        if (isAudioGranted) {
            RtcStatsExtractor.createOutboundAudioStats(
                currStats,
                prevStats,
                label,
            )?.let { peerData.add(it) }
        }
        return peerData
    }

    /**
     * The new state is published before teardown, then observers are cancelled, the plugin is
     * detached and the peer is disposed.
     */
    override fun CoroutineScope.disconnect(state: RtcPeerState): Job = launch {
        stateFlow.value = state
        cancelObservers()
        detachPlugin(socket, config.peerConnection)
        cleanupPeerConnection()
    }

    private suspend fun initPeerConnection() {
        log.d("initPeerConnection")
        // Any existing peer is disposed first, so repeated connects never leave two peers alive.
        cleanupPeerConnection()
        peerFlow.value = peerFactory.createCallWithMic(log, micStateFlow.first(), captureManager)
        val isVideoGranted = isVideoReady()
        peerFlow.value?.setMediaEnabled("video", isVideoGranted)
        // Suspends until the camera leaves PROGRESS, and throws if it did not reach STARTED.
        if (isVideoGranted) waitCameraProgressFinish()
    }

    /**
     * Once a room has been joined, this offer takes the configure path, because curDurationFlow is
     * non-null.
     */
    override fun iceRestart(scope: CoroutineScope): Job = scope.launch {
        try {
            stateFlow.value = RtcPeerState.CONNECTING
            createOffer(this, iceRestart = true)
        } catch (e: Exception) {
            setError(e)
        }
    }

    /**
     * A failed delay or disconnect is swallowed by runCatching, so connect still runs afterwards
     * as a child of this job.
     */
    override fun CoroutineScope.fullRestart(timestamp: Long): Job = launch {
        runCatching {
            delay(timestamp)
            disconnect(RtcPeerState.CONNECTING).join()
        }
        connect()
    }

    private suspend fun cleanupPeerConnection() {
        log.d("cleanupPeerConnection")
        // Reads and clears peerFlow, so later calls to peerFlow.value?. on this publisher do
        // nothing until a new peer is created.
        peerFlow.value?.dispose()
        peerFlow.value = null
    }

    private fun observeCaptureState(scope: CoroutineScope) {
        // Each mic status toggles the audio track of whatever peer is current and does nothing
        // while there is none.
        micStateFlow.launchIn(scope) { audioState ->
            peerFlow.value?.setTrackEnabledByKind("audio", audioState.isEnabled())
        }
        // Each renegotiation event from the capture manager triggers a fresh offer without ICE
        // restart, once connected, so it follows the configure path (one during the join would be
        // a second join, which the room refuses); changes meanwhile make one offer.
        captureManager.configChangeFlow.conflate().launchIn(scope) {
            stateFlow.first { it.isConnected() }
            createOffer(scope, iceRestart = false)?.join()
        }
    }

    /**
     * Suspends for the first answer only. A missing exists field decodes as false.
     */
    private suspend fun checkRoomExists(): Boolean {
        log.d("checkRoomExists")
        return socket.sendRequest<RoomExistsAnswer>(
            VideoRoomCheckExists(pluginData = config.peerConnection, room = config.attendantInfo.sessionId)
        )
            .first()
            .plugin.data.exists
    }

    /**
     * Returns null when no peer exists, and then no offer is sent.
     */
    private fun createOffer(scope: CoroutineScope, iceRestart: Boolean): Job? {
        log.d("createOffer")
        return peerFlow.value?.createOffer(false, false, iceRestart)
            ?.observeLocalDescription(::setError)
            ?.launchIn(scope) { jsep ->
                // An established or already joined connection only renegotiates; otherwise the publisher joins first
                if (stateFlow.value.isConnected() || curDurationFlow.value != null) configure(scope, jsep) else joinAndConfigure(scope, jsep)
            }
    }

    /**
     * Suspends until the answer flow completes, so the caller's join in observeCaptureState waits
     * for the remote answer.
     */
    private suspend fun configure(scope: CoroutineScope, jsep: Jsep) {
        log.d("configure")
        applyRemoteDescription(
            socket.sendRequest<JanusEventJSEP>(
                VideoRoomConfigure(
                    pluginData = config.peerConnection,
                    jsep = jsep,
                    audio = isMicEnabled(),
                    video = isVideoReady(),
                    config = getPublisherConfig(),
                )
            ).map { it.jsep },
            "answer",
            ::setError
        )
            .collect()
    }

    /**
     * Unlike configure, this launches the answer handling into scope and returns at once.
     */
    private suspend fun joinAndConfigure(scope: CoroutineScope, jsep: Jsep) {
        log.d("joinAndConfigure")
        applyRemoteDescription(
            socket.sendRequest<JanusEventVideoRoom>(
                VideoRoomJoinAndConfigure(
                    pluginData = config.peerConnection,
                    jsep = jsep,
                    attendantInfo = config.attendantInfo,
                    id = timeoutMs,
                    audio = isMicEnabled(),
                    video = isVideoReady(),
                    config = getPublisherConfig(),
                )
            ).onEach { answer ->
                // The joined room is kept before the answer is applied, so later offers see it.
                if (answer.plugindata.data.event == "joined") curDurationFlow.value = answer.plugindata.data.room
            }.map { it.jsep },
            "answer",
            ::setError
        )
            .launchIn(scope)
    }

    /**
     * Each helper reads the current value of its flow when called, so a request carries the mic,
     * video and publisher settings as they are at send time.
     */
    private suspend fun isMicEnabled() = micStateFlow.first().isEnabled()

    private suspend fun isVideoReady() = videoEnabledFlow.first()

    private suspend fun getPublisherConfig() = capturerConfig.firstOrNull()?.publisherConfig

    /**
     * Sends a key-frame request only while the connection is connected, and does nothing
     * otherwise.
     */
    fun sendHangup() {
        if (stateFlow.value.isConnected()) socket.dispatchMessage(VideoRequestKeyFrame(config.peerConnection))
    }

    /**
     * Cancellation is ignored, so cancelled observers or jobs never push the publisher into ERROR.
     */
    private suspend fun setError(e: Throwable) {
        if (e is CancellationException) return
        // A request failure whose cause carries code 436 also dispatches a kick from the video
        // room before the usual teardown.
        if ((e.cause as? RequestException)?.code == 436) socket.dispatchMessage(KickFromVideoRoom())
        detachPlugin(socket, config.peerConnection)
        errorFlow.emit(e)
        stateFlow.value = RtcPeerState.ERROR
    }

    private suspend fun waitCameraProgressFinish() {
        // Skips PROGRESS values and takes the first other state, so it suspends for as long as the
        // camera keeps loading.
        val state = captureManager.videoCaptureInfo.filter { videoInfo ->
            videoInfo.state != CapturerState.PROGRESS
        }.first().state
        log.d("waitCameraProgressFinish state: $state")
        if (state != CapturerState.STARTED) {
            throw IllegalStateException("camera not started")
        }
    }

    /** The answer to VideoRoomCheckExists: plugindata.data.exists. */
    @Serializable
    class RoomExistsAnswer(@SerialName("plugindata") val plugin: Plugin) {
        /**
         * Only plugindata.data.exists is declared, so other fields in the answer are not read into
         * it.
         */
        @Serializable
        class Plugin(val data: Data)

        @Serializable
        class Data(val exists: Boolean = false)
    }
}
