/*
 * Publishes the local camera or screen-share stream to a Janus videoroom over the socket. connect
 * attaches the handle, builds a peer connection, starts the track and capturer observers, checks
 * the room and then creates an SDP offer. Each offer is sent as a join-and-configure request while
 * retryCount2 is null, or as a plain configure request otherwise, and the returned answer is
 * applied through handleSdp. Failures at any stage go through setError, which detaches the handle,
 * emits the error and sets the state to ERROR. peerState, timestamp and the capturer flows are
 * also combined into a stream of ActiveSessionRecord values.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import attach.AttachRequest
import event.RoomJoinFailedEvent
import feed.FeedIdGenerator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer
import kotlin.coroutines.cancellation.CancellationException
import kotlin.reflect.typeOf
import media.ActiveSessionRecord
import media.CapturerConfigState
import media.CapturerStatus
import media.PublisherConfig
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.JanusRequestException
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import net.evvotec.anymeeting.janus.data.model.janus.JanusErrorCodes
import net.evvotec.anymeeting.janus.data.model.mapper.PeerStatsMapper
import net.evvotec.anymeeting.janus.data.model.peer.AudioStatus
import net.evvotec.anymeeting.janus.data.model.peer.CapturerState
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.util.launchIn as collectIn
import net.evvotec.anymeeting.janus.util.errorFlow
import net.evvotec.logger.LoggerFactory
import peer.CaptureManager
import peer.PeerFactory
import publisher.PublisherParams
import request.CheckRoomRequest
import request.ConfigureRequest
import request.JoinAndConfigureRequest
import request.UnpublishRequest
import response.CheckRoomResponse
import response.ConfigureResponse
import response.JoinResponse
import sdp.Jsep
import stats.LocalStatistic

class PeerConnectionPublisher(
    private val socket: SocketConnection,
    private val peerFactory: PeerFactory,
    private val connectionParams: PublisherParams,
    private val audioStatusFlow: Flow<AudioStatus>,
    private val capturerConfig: Flow<CapturerConfigState>,
    private val captureManager: CaptureManager
) : PeerConnectionBase() {

    /**
     * The logger label depends on screenShare: null gives the camera publisher label, and any
     * non-null value gives the screen-share label.
     */
    override val logger = LoggerFactory
        .createLogger("PeerConnectionPublisher", if (connectionParams.screenShare == null) "Outgoing video" else "ScreenShare outgoing video")

    /**
     * Holds the raw stats snapshot from the previous getStats call, so the mapper can compare two
     * snapshots. It is null before the first call and after a call whose read returned null.
     */
    private var lastStats: JsonObject? = null

    private val peerId: String = peerFactory.clientId

    private val videoEnabledFlow = capturerConfig.map { it.isEnabled }

    private val capturerStateFlow = captureManager.capturerStatus

    /**
     * combine emits only after each of the four flows has emitted once, and then re-emits whenever
     * any one of them changes.
     */
    private val combinedState =
        combine(
            peerState,
            videoEnabledFlow,
            capturerStateFlow,
            timestamp
        ) { state, enabled, status, value ->
            createVideoData(state, enabled, status, value)
        }

    /**
     * Chooses the request type in createOffer: null sends joinAndConfigure, and any non-null value
     * sends configure. connect resets it to null before its first offer.
     */
    private val retryCount2 = MutableStateFlow<Long?>(null)
    /**
     * Clearing the reference after dispose makes the observers, which all use
     * peerConnection.value?, skip their work. Calling this again while the reference is already
     * null does nothing.
     */
    private suspend fun cleanupPeerConnection() {
        logger.d("cleanupPeerConnection")
        peerConnection.value?.dispose()
        peerConnection.value = null
    }

    private suspend fun getPublisherConfig(): PublisherConfig? {
        return capturerConfig.firstOrNull()?.publisherConfig
    }

    private suspend fun isMicEnabled(): Boolean {
        return audioStatusFlow.first().isEnabled
    }

    /**
     * Cancellation is dropped so that cancelling the connect job does not report ERROR. A
     * room-join failure is recognised only when it is the wrapped cause, and the event it sends
     * tells whether this publisher is the screen share.
     */
    private suspend fun setError(error: Throwable) {
        if (error is CancellationException) return

        val cause = error.cause
        if (cause is JanusRequestException && cause.code == JanusErrorCodes.Join.ROOM_JOIN_FAILED.code) {
            socket.send(RoomJoinFailedEvent(connectionParams.screenShare != null))
        }

        detach(socket, connectionParams.handle)
        errors.emit(error)
        peerState.value = RtcPeerState.ERROR
    }

    /**
     * Suspends until the capturer leaves PROGRESS. STARTED returns normally, and any other state
     * throws, which connect passes to setError.
     */
    private suspend fun waitCameraProgressFinish() {
        val status = captureManager.capturerStatus.filter { it.state != CapturerState.PROGRESS }.first()
        logger.d("waitCameraProgressFinish state: ${status.state}")
        if (status.state == CapturerState.STARTED) return
        else throw IllegalStateException("camera not started")
    }

    /**
     * The unpublish request is sent only while the peer state counts as connected, so in any other
     * state this call does nothing.
     */
    fun sendIfConnected() {
        if (peerState.value.isConnected) {
            socket.send(UnpublishRequest(connectionParams.handle))
        }
    }

    /**
     * Example: on the first call previousStats is null, so the mapper gets no earlier snapshot to
     * compare with. lastStats is overwritten even when the read returns null. Audio stats are
     * added only while the mic is enabled, and the bitrate falls back to 0 when no publisher
     * config is available.
     */
    override suspend fun getStats(): List<LocalStatistic> {
        val statistics = mutableListOf<LocalStatistic>()
        val previousStats = lastStats
        val rawStats = getStatsJson()
        lastStats = rawStats
        val currentStats = rawStats ?: return statistics

        val config = capturerConfig.firstOrNull()
        val isPublisherVideoEnabled = config?.isEnabled ?: false
        val currentBitrate = config?.publisherConfig?.bitrate ?: 0
        val isPublisherAudioEnabled = audioStatusFlow.firstOrNull()?.isEnabled ?: false

        val videoStats = PeerStatsMapper.mapVideoStats(currentStats, previousStats, peerId, currentBitrate, isPublisherVideoEnabled)
        val audioStats = if (isPublisherAudioEnabled) PeerStatsMapper.mapAudioStats(currentStats, previousStats, peerId) else null

        videoStats?.let(statistics::add)
        audioStats?.let(statistics::add)

        return statistics
    }

    fun hasScreenShare(): Boolean = connectionParams.screenShare != null

    /**
     * Computed again on every read from the user id and screenShare, and never stored. It goes
     * into both the join request and each ActiveSessionRecord.
     */
    private val delayMillis: Long
        get() = FeedIdGenerator.generate(connectionParams.conference.userId, connectionParams.screenShare)

    private suspend fun isVideoEnabled(): Boolean {
        return videoEnabledFlow.first()
    }

    fun getRetryCount2() = retryCount2

    fun getStatsFlow(): Flow<ActiveSessionRecord> = combinedState

    /**
     * Each stage has its own try block and returns after setError, so a failed attach never builds
     * a peer connection and a failed setup never sends an offer.
     */
    override fun CoroutineScope.connect(): Job = launch {
        peerState.value = RtcPeerState.CONNECTING
        try {
            attach(
                socket,
                connectionParams.handle,
                AttachRequest(connectionParams.handle, AttachRequest.Plugin("videoroom"))
            )
        } catch (error: Exception) {
            setError(error)
            return@launch
        }

        try {
            initPeerConnection()
        } catch (error: Exception) {
            setError(error)
            return@launch
        }

        try {
            observePeerConnection(this)
            sendIceCandidates(this, socket, connectionParams.handle)
            launchStateObservers(this)
            // A missing room does not stop the connection: after a 3000 ms wait the offer is still
            // created.
            if (!checkRoomExists()) {
                delay(ROOM_CHECK_DELAY)
            }
        } catch (error: Exception) {
            setError(error)
            return@launch
        }

        try {
            getRetryCount2().value = null
            createOffer(this, false)
        } catch (error: Exception) {
            setError(error)
        }
    }

    /**
     * The new state is set before detaching, so observers of peerState see it before the handle
     * and peer connection are released.
     */
    override fun CoroutineScope.disconnectScope(state: RtcPeerState): Job = launch {
        peerState.value = state
        detach(socket, connectionParams.handle)
        cleanupPeerConnection()
    }

    /**
     * runCatching swallows failures from the delay or the disconnect, so connect is still launched
     * afterwards with retryCount2 reset to null.
     */
    override fun CoroutineScope.fullRestart(restartDelay: Long): Job = launch {
        runCatching {
            delay(restartDelay)
            disconnectScope(RtcPeerState.CONNECTING).join()
        }
        connect()
    }

    /**
     * Reuses the current peer connection with an ICE-restart offer. retryCount2 is left unchanged
     * here, so the request type still follows its current value.
     */
    override fun iceRestart(scope: CoroutineScope): Job = scope.launch {
        try {
            peerState.value = RtcPeerState.CONNECTING
            createOffer(this, true)
        } catch (error: Exception) {
            setError(error)
        }
    }

    /**
     * The request carries the current mic state, video state and publisher config, and the server
     * has 10000 ms to reply. The answer is applied in a collector launched in scope, so this
     * method returns before the SDP is set.
     */
    private suspend fun configure(scope: CoroutineScope, jsep: Jsep) {
        logger.d("configure")
        val request = ConfigureRequest(
            connectionParams.handle,
            jsep,
            isMicEnabled(),
            isVideoEnabled(),
            getPublisherConfig()
        )
        // a missing serializer or a failed send ends up as an error flow
        val response = try {
            @Suppress("UNCHECKED_CAST")
            val serializer = try {
                JsonParser.json.serializersModule.serializer(typeOf<ConfigureResponse>()) as KSerializer<ConfigureResponse>
            } catch (e: Exception) {
                throw SocketException("serializer not found", e)
            }
            socket.sendRequest(request, serializer, 10000L)
        } catch (e: Exception) {
            errorFlow(e)
        }
        handleSdp(response.map { it.jsep }, "answer", ::setError)
            .launchIn(scope)
    }

    /**
     * Differs from configure in that it also joins the room with the conference data and
     * delayMillis. It is the first request sent after connect resets retryCount2.
     */
    private suspend fun joinAndConfigure(scope: CoroutineScope, jsep: Jsep) {
        logger.d("joinAndConfigure")
        val request = JoinAndConfigureRequest(
            connectionParams.handle,
            jsep,
            connectionParams.conference,
            delayMillis,
            isMicEnabled(),
            isVideoEnabled(),
            getPublisherConfig()
        )
        // a missing serializer or a failed send ends up as an error flow
        val response = try {
            @Suppress("UNCHECKED_CAST")
            val serializer = try {
                JsonParser.json.serializersModule.serializer(typeOf<JoinResponse>()) as KSerializer<JoinResponse>
            } catch (e: Exception) {
                throw SocketException("serializer not found", e)
            }
            socket.sendRequest(request, serializer, 10000L)
        } catch (e: Exception) {
            errorFlow(e)
        }
        handleSdp(response.map { it.jsep }, "answer", ::setError)
            .launchIn(scope)
    }

    /**
     * Only the first response is read, and its exists flag is returned. Any exception that escapes
     * is caught by connect and passed to setError.
     */
    private suspend fun checkRoomExists(): Boolean {
        logger.d("checkRoomExists")
        val request = CheckRoomRequest(
            connectionParams.handle,
            connectionParams.conference.roomId
        )
        // a missing serializer or a failed send ends up as an error flow
        val response = try {
            @Suppress("UNCHECKED_CAST")
            val serializer = try {
                JsonParser.json.serializersModule.serializer(typeOf<CheckRoomResponse>()) as KSerializer<CheckRoomResponse>
            } catch (e: Exception) {
                throw SocketException("serializer not found", e)
            }
            socket.sendRequest(request, serializer, 10000L)
        } catch (e: Exception) {
            errorFlow(e)
        }
        return response.first()
            .plugin
            .data
            .exists
    }

    /**
     * Any earlier connection is disposed first, so a restart never keeps two connections. The
     * video track follows the capturer config, and when video is enabled the method waits for the
     * camera and throws if the camera did not start.
     */
    private suspend fun initPeerConnection() {
        logger.d("initPeerConnection")
        cleanupPeerConnection()
        peerConnection.value = peerFactory.createPeerConnection(
            logger,
            audioStatusFlow.first(),
            captureManager
        )

        val enabled = isVideoEnabled()
        peerConnection.value?.setTrackEnabled("video", enabled)
        if (enabled) waitCameraProgressFinish()
    }

    /**
     * Returns silently when no peer connection exists. Each jsep emitted by the offer flow starts
     * a new join or configure request.
     */
    private fun createOffer(scope: CoroutineScope, iceRestart: Boolean) {
        logger.d("createOffer")
        val peer = peerConnection.value ?: return

        handleOffer(peer.createOffer(iceRestart = iceRestart).map { it }, ::setError)
            .collectIn(scope) { jsep ->
                if (retryCount2.value == null) joinAndConfigure(scope, jsep) else configure(scope, jsep)
            }
    }

    /**
     * The mic and video toggles only enable or disable tracks on the current connection, but every
     * captureManager.updates emission triggers a full renegotiation through a new offer.
     */
    private fun launchStateObservers(scope: CoroutineScope) {
        audioStatusFlow.collectIn(scope) { peerConnection.value?.setTrackEnabled("audio", it.isEnabled) }
        captureManager.updates.collectIn(scope) { createOffer(scope, false) }
        capturerConfig.collectIn(scope) { peerConnection.value?.setTrackEnabled("video", it.isEnabled) }
    }

    /**
     * Example: with enabled false and state CONNECTED, the record reports DISPOSED. Width and
     * height fall back to 0 when no status is present, and the last flag is true only while the
     * capturer is in PROGRESS.
     */
    private fun createVideoData(
        state: RtcPeerState,
        enabled: Boolean,
        status: CapturerStatus?,
        value: Long?
    ): ActiveSessionRecord =
        ActiveSessionRecord(
            connectionParams.conference.userId,
            delayMillis,
            true,
            status?.deviceName,
            if (enabled) state else RtcPeerState.DISPOSED,
            enabled,
            value,
            status?.width ?: 0,
            status?.height ?: 0,
            status?.state == CapturerState.PROGRESS
        )

    companion object {
        // Milliseconds that connect waits when checkRoomExists returns false.
        private const val ROOM_CHECK_DELAY = 3000L
    }
}
