/*
 * Runs one incoming-video WebRTC subscription over a socket signalling connection. connect creates
 * a peer, starts the observers, then sends a join request and applies the offer in its reply as
 * the remote description; once hasRemoteDescription turns true, an answer is built and sent in a
 * start request. Settings held in state flows (feed config, simulcast config, video enabled, audio
 * status) are pushed to the server when they change. Configure requests go out only after a join
 * has finished and the peer state reports started. A failure in any step detaches from the
 * session, is emitted on errors and sets ERROR; cancellations are ignored.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import feed.ConnectionId
import feed.command.IceRestart
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import net.evvotec.anymeeting.janus.data.model.mapper.PeerStatsMapper
import net.evvotec.anymeeting.janus.data.model.peer.AudioStatus
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.util.launchIn as collectIn
import net.evvotec.anymeeting.janus.util.errorFlow
import net.evvotec.anymeeting.janus.util.onChange
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory
import request.ConfigureRoomRequest
import request.JoinRoomRequest
import request.StartRoomRequest
import request.SwitchVideoRequest
import response.AckResponse
import response.JoinRoomResponse
import room.ActiveSessionRecord
import room.AttendantInfo
import room.SimulcastConfig
import rtc.PeerFactory
import rtc.RtcPeer
import sdp.SessionDescription
import session.SessionInfo
import stats.RtcStatsItem

class PeerConnectionSubscriber(
    private val socketConnection: SocketConnection,
    private val peerFactory: PeerFactory,
    private val attendantInfo: AttendantInfo,
    private val sessionInfo: SessionInfo,
    initialConfig: ConnectionId
) : PeerConnectionBase() {

    override val logger: AppLogger = LoggerFactory.createLogger(
        TAG,
        buildCategory(initialConfig),
        buildLogPrefix(initialConfig)
    )

    /**
     * Created once per subscriber and kept across reconnects; it tags the video records, the stats
     * items and the observation of remote tracks.
     */
    private val peerIdentifier = peerFactory.createIdentifier()

    private val configState = MutableStateFlow(initialConfig)
    val config: ConnectionId get() = configState.value
    val configKey: Long get() = config.attendeeId

    /**
     * Camera feeds start with SimulcastConfig(2, 1) and screen shares, which have a screenShareId,
     * start with SimulcastConfig(2, 2).
     */
    private val roomConfigState = MutableStateFlow(
        if (initialConfig.screenShareId == null) SimulcastConfig(2, 1) else SimulcastConfig(2, 2)
    )

    private val videoEnabledState = MutableStateFlow(true)

    private val audioStatusState = MutableStateFlow(AudioStatus.DISABLED)

    /**
     * True only after joinRoom has fully applied the server's offer, and reset by
     * cleanupPeerConnection; it gates every configure request.
     */
    private val joinedState = MutableStateFlow(false)

    /**
     * Emits a new record whenever any of the five inputs changes, once each of them has a value.
     */
    val videoData: Flow<ActiveSessionRecord> = combine(
        peerState, configState, videoEnabledState, peerFlow, pluginHandleId
    ) { state, config, videoEnabled, peer, handleId ->
        ActiveSessionRecord(peerIdentifier, state, config, videoEnabled, peer, handleId)
    }

    // Stats report of the previous poll, used to compute deltas
    private var previousStats: JsonObject? = null

    /**
     * Only stores the value; the observer launched in connect updates the logger and asks the
     * server to switch to the new feed.
     */
    fun setConfig(configuration: ConnectionId) {
        this.configState.value = configuration
    }

    fun setRoomConfig(config: SimulcastConfig) {
        this.roomConfigState.value = config
    }

    fun setVideoEnabled(enabled: Boolean) {
        this.videoEnabledState.value = enabled
    }

    fun setAudioStatus(status: AudioStatus) {
        this.audioStatusState.value = status
    }

    /**
     * Returns the current plugin handle id, or null while none is set.
     */
    fun getLatestValue(): Long? = pluginHandleId.value

    /**
     * A failure while waiting or disconnecting is swallowed by runCatching, so it does not stop
     * the reconnect. Disconnect runs as a child job and is joined, so the old peer is gone before
     * connect builds a new one.
     */
    override fun CoroutineScope.fullRestart(delayMillis: Long): Job = launch {
        runCatching {
            delay(delayMillis)
            disconnect(RtcPeerState.CONNECTING).join()
        }
        connect()
    }

    /**
     * Order matters: the peer must exist before the track observers read peerFlow, and the state
     * observers must be running before joinRoom so the offer it applies triggers the answer.
     * Anything thrown here goes to setError.
     */
    override fun CoroutineScope.connect(): Job = launch {
        peerState.value = RtcPeerState.CONNECTING
        handleError {
            initPeerConnection()
            launchMediaTrackObservers(this)
            launchStateObservers(this)
            joinRoom()
        }
    }

    /**
     * The target state is set first, before detaching and disposing the peer.
     */
    override fun CoroutineScope.disconnect(state: RtcPeerState): Job = launch {
        peerState.value = state
        detach(socketConnection, sessionInfo)
        cleanupPeerConnection()
    }

    override fun CoroutineScope.iceRestart(): Job = launch {
        sendCommand(IceRestart)
    }

    /**
     * previousStats is replaced before mapping, so the first call has no baseline. A null report
     * also clears the baseline for the next call. The result holds at most one item.
     */
    override suspend fun getStats(): List<RtcStatsItem> {
        val stats = ArrayList<RtcStatsItem>()
        val prevStats = previousStats
        val currentStats = getStatsJson()
        previousStats = currentStats

        if (currentStats != null) {
            PeerStatsMapper.mapVideoInStatsReport(
                currentStats,
                prevStats,
                peerIdentifier,
                configKey,
                roomConfigState.value,
                config.screenShareId != null,
                config.feedId
            )?.also {
                stats.add(it)
            }
        }
        return stats
    }

    private fun launchMediaTrackObservers(scope: CoroutineScope) {
        logger.d("launchMediaTrackObservers")
        observeMediaTracks(peerFlow, scope) { peer -> peer.observeRemoteTracks(peerIdentifier) }
    }

    private fun launchStateObservers(scope: CoroutineScope) {
        logger.d("launchStateObservers")
        // Each true value that passes the filter produces a fresh answer and another start
        // request.
        hasRemoteDescription.filter { it }.collectIn(scope) {
            startRoom(createAnswer())
        }
        videoEnabledState.onChange { sendVideoState(it) }.launchIn(scope)
        // Only the audio flag is passed; configureRoom fills in the other fields from the current
        // state.
        audioStatusState.onChange { updateSubscriberConfig(audioUnmuted = it.isUnmuted()) }.launchIn(scope)
        // A feed change renames the log category and prefix and then moves this subscription to
        // the new feed.
        configState.onChange {
            updateLoggerConfig(it)
            switchVideo(it.feedId)
        }.launchIn(scope)
        roomConfigState.onChange { updateSubscriberConfig(roomConfig = it) }.launchIn(scope)
    }

    /**
     * The answer reflects the audio and video state at call time and returns the first local
     * description produced from it.
     */
    private suspend fun createAnswer(): SessionDescription {
        logger.d("createAnswer")
        val peer = peerFlow.value ?: error("RtcPeer not found")
        val videoEnabled = videoEnabledState.value
        return observeLocalDescription(
            peer.createAnswer(
                audioStatusState.value.isUnmuted(),
                videoEnabled
            ),
            null
        ).first()
    }

    private suspend fun initPeerConnection() {
        logger.d("initPeerConnection")
        // Any earlier peer is disposed first, which also clears the joined flag.
        cleanupPeerConnection()

        peerFlow.value = peerFactory.createPeer(logger)
    }

    private suspend fun updateSubscriberConfig(
        audioUnmuted: Boolean? = null,
        videoEnabled: Boolean? = null,
        roomConfig: SimulcastConfig? = null
    ) {
        logger.d("updateSubscriberConfig")
        // Before the join completes, or when the peer is not started, the change is dropped; the
        // next join request carries the current values anyway.
        if (joinedState.value && peerState.value.isStarted()) {
            this.handleError {
                configureRoom(audioUnmuted, videoEnabled, roomConfig)
            }
        }
    }

    private suspend fun joinRoom() {
        logger.d("joinRoom")
        val request = JoinRoomRequest(
            sessionInfo,
            attendantInfo,
            configState.value.feedId,
            roomConfigState.value,
            audioStatusState.value.isUnmuted(),
            videoEnabledState.value
        )
        // A serializer lookup failure is wrapped in SocketException. Any failure while sending
        // becomes an error flow, so it is thrown when the flow is collected inside connect's
        // handleError.
        val response: Flow<JoinRoomResponse> = try {
            val serializer = try {
                JsonParser.json.serializersModule.serializer<JoinRoomResponse>()
            } catch (e: Exception) {
                throw SocketException("serializer not found", e)
            }
            socketConnection.sendRequest(request, serializer, 10000L)
        } catch (e: Exception) {
            errorFlow(e)
        }
        // The joined flag is set only after the response flow completes without throwing.
        observeRemoteDescription(response.map { it.jsep }, "offer", null).collect()
        joinedState.value = true
    }

    private suspend fun startRoom(answer: SessionDescription) {
        logger.d("startRoom")
        val request = StartRoomRequest(
            sessionInfo,
            attendantInfo,
            answer
        )
        val response: Flow<AckResponse> = try {
            val serializer = try {
                JsonParser.json.serializersModule.serializer<AckResponse>()
            } catch (e: Exception) {
                throw SocketException("serializer not found", e)
            }
            socketConnection.sendRequest(request, serializer, 10000L)
        } catch (e: Exception) {
            errorFlow(e)
        }
        // Collected only to wait for the acknowledgement and to rethrow any failure to the caller.
        response.collect()
    }

    private suspend fun sendVideoState(enabled: Boolean) {
        logger.d("startRoom")

        // Same gate as updateSubscriberConfig, and errors likewise go to setError.
        if (joinedState.value && peerState.value.isStarted()) {
            this.handleError {
                configureRoom(null, enabled, null)
            }
        }
    }

    private suspend fun switchVideo(newFeedId: Long) {
        logger.d("switchVideo to $newFeedId")
        // Unlike configure requests, the switch is not gated on the joined flag.
        peerState.value = RtcPeerState.SWITCHING
        val request = SwitchVideoRequest(
            sessionInfo,
            roomConfigState.value,
            newFeedId
        )
        val response: Flow<AckResponse> = try {
            val serializer = try {
                JsonParser.json.serializersModule.serializer<AckResponse>()
            } catch (e: Exception) {
                throw SocketException("serializer not found", e)
            }
            socketConnection.sendRequest(request, serializer, 10000L)
        } catch (e: Exception) {
            errorFlow(e)
        }
        // Errors are handled here instead of being thrown. An ack restores CONNECTED only while
        // the state is still SWITCHING, so a disconnect or error set meanwhile is kept.
        response.catch {
            setError(it)
        }.collect {
            if (peerState.value == RtcPeerState.SWITCHING) {
                peerState.value = RtcPeerState.CONNECTED
            }
        }
    }

    private suspend fun configureRoom(
        audioUnmuted: Boolean?,
        videoEnabled: Boolean?,
        roomConfig: SimulcastConfig?
    ) {
        logger.d("configureRoom")
        // Null arguments are filled from current state, so each request carries the full set. For
        // example, an audio change while video is off and the room config is (2, 1) sends (2, 1),
        // the new audio flag and false.
        val request = ConfigureRoomRequest(
            sessionInfo,
            roomConfig ?: roomConfigState.value,
            audioUnmuted ?: audioStatusState.value.isUnmuted(),
            videoEnabled ?: videoEnabledState.value
        )
        val response: Flow<AckResponse> = try {
            val serializer = try {
                JsonParser.json.serializersModule.serializer<AckResponse>()
            } catch (e: Exception) {
                throw SocketException("serializer not found", e)
            }
            socketConnection.sendRequest(request, serializer, 10000L)
        } catch (e: Exception) {
            errorFlow(e)
        }
        response.collect()
    }

    private fun updateLoggerConfig(config: ConnectionId) {
        logger.setCategory(buildCategory(config))
        logger.setMessagePrefix(buildLogPrefix(config))
    }

    /**
     * Clearing the joined flag stops configuration changes from being sent until the next join
     * completes.
     */
    private suspend fun cleanupPeerConnection() {
        logger.d("cleanupPeerConnection")
        joinedState.value = false
        peerFlow.value?.dispose()
        peerFlow.value = null
    }

    /**
     * For example, a config with a screenShareId in session 7 gives "ScreenShare-7"; without one
     * it gives "Incoming video-7".
     */
    private fun buildCategory(config: ConnectionId): String =
        "${if (config.screenShareId != null) "ScreenShare" else "Incoming video"}-${sessionInfo.id}"

    private fun buildLogPrefix(config: ConnectionId): String =
        "attendeeId:${config.attendeeId} feedId:${config.feedId}"

    private suspend fun handleError(block: suspend () -> Unit) {
        try {
            block()
        } catch (e: Throwable) {
            setError(e)
        }
    }

    private suspend fun setError(error: Throwable) {
        // Cancelled coroutines, such as those stopped by a disconnect, do not move the state to
        // ERROR.
        if (error is CancellationException) return

        // Detaches first, then reports the error, and sets ERROR last.
        detach(socketConnection, sessionInfo)
        errors.emit(error)
        peerState.value = RtcPeerState.ERROR
    }

    companion object {
        private const val TAG = "PeerConnectionSubscriber"
    }
}
