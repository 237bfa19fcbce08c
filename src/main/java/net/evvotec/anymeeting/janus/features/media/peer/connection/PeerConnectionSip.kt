/*
 * Runs one WebRTC peer through a SIP plugin session over a socket connection. connect attaches the
 * plugin, builds a fresh peer, starts observers, registers, and then creates an offer. Each
 * offer's local description goes out as a SIP call, or as an update while an earlier call's answer
 * job is still active. The answer in the call response is applied as the remote description, and
 * the job collecting it is kept in connectJob, which is what decides between call and update.
 * Observers pass audio and mute changes to the peer's tracks, renegotiate when video is switched
 * on or off, and join a video room. Errors other than cancellation detach the plugin and put the
 * peer into ERROR.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import attach.AttachRequest
import jsep.Jsep
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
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
import net.evvotec.anymeeting.janus.util.errorFlow
import net.evvotec.anymeeting.janus.util.launchIn
import net.evvotec.anymeeting.janus.util.onChange
import net.evvotec.anymeeting.janus.util.whenTrue
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory
import plugin.PluginCommand
import plugin.PluginSession
import response.SipEventResponse
import rtc.RtcPeerFactory
import settings.VideoConfig
import sip.JoinVideoRoomRequest
import sip.SipCallRequest
import sip.SipRegisterRequest
import sip.SipUpdateRequest
import stats.RtcStatsItem
import video.VideoState
import java.util.concurrent.CancellationException

/**
 * The constructor flows are read with first() for their current value and collected for later
 * changes.
 */
internal class PeerConnectionSip(
    private val socket: SocketConnection,
    private val peerFactory: RtcPeerFactory,
    private val sessionInfo: PluginSession,
    private val audioStatus: Flow<AudioStatus>,
    private val audioMuted: Flow<Boolean>,
    private val videoConfig: Flow<VideoConfig>,
    private val videoState: Flow<VideoState?>,
    private val videoRoomId: Flow<Long?>
) : PeerConnectionBase() {

    /**
     * The log label depends on whether the session is a screen share.
     */
    override val logger: AppLogger =
        LoggerFactory.createLogger(TAG, if (sessionInfo.isScreenShare) "ScreenShare outgoing video freeswitch" else "Audio")
    private val peerId = peerFactory.peerId
    /**
     * This job collects the remote answer of the last SIP call. While it is active, new offers are
     * sent as updates instead of new calls. cleanupPeerConnection cancels it.
     */
    private var connectJob: Job? = null
    /**
     * This is the parent of every observer coroutine. It is replaced on each connect and cancelled
     * on disconnect.
     */
    private var observersJob: Job? = null
    /**
     * The previous stats snapshot that the mappers compare against.
     */
    private var lastStats: JsonObject? = null

    companion object {
        private const val TAG = "SipRtcPeerConnection"
    }

    private suspend fun initPeerConnection() {
        logger.d("initPeerConnection")
        // Any earlier peer is disposed and its answer job cancelled before a new peer is built.
        cleanupPeerConnection()
        peerFlow.value = peerFactory.createPeer(logger, audioStatus.first())
    }

    private suspend fun setError(e: Throwable) {
        // Cancellation is not a failure, so it returns without detaching, emitting or changing
        // state.
        when (e) {
            is CancellationException -> {
                return
            }
        }
        detachPlugin(socket, sessionInfo.handle)
        errors.emit(e)
        peerState.value = RtcPeerState.ERROR
    }

    private suspend fun sipRegister() {
        logger.d("sipRegister")
        val socketRequest = SipRegisterRequest(sessionInfo)
        try {
            val responseSerializer = try {
                JsonParser.json.serializersModule.serializer<SipEventResponse>()
            } catch (e: Exception) {
                throw SocketException("serializer not found", e)
            }
            // Waits up to 10000 ms for a response; an error in looking up the serializer or in
            // sending is wrapped by errorFlow before first() is applied.
            socket.sendRequest(socketRequest, responseSerializer, 10000L)
        } catch (e: Exception) {
            errorFlow(e)
        }.first()
    }

    private suspend fun cleanupPeerConnection() {
        logger.d("cleanupPeerConnection")
        connectJob?.cancel()
        peerFlow.value?.dispose()
        peerFlow.value = null
    }

    override suspend fun getStats(): List<RtcStatsItem> {
        val statsItems = mutableListOf<RtcStatsItem>()
        // The old snapshot is taken before lastStats is overwritten. On the first call it is null;
        // if getStatsJson returns null, lastStats is reset and the list comes back empty.
        val previousStatistics = lastStats
        getStatsJson().also {
            lastStats = it
            it ?: return@also
            PeerStatsMapper.mapAudioInStatsReport(it, previousStatistics, peerId)?.let {
                statsItems.add(it)
            }
            PeerStatsMapper.mapAudioOutStatsReport(it, previousStatistics, peerId)?.let {
                statsItems.add(it)
            }
        }
        return statsItems
    }

    private fun CoroutineScope.launchStateObservers() {
        // On the first emission previous is null, so there is no renegotiation. Only a
        // videoEnabled change, for example from true to false, sends Renegotiate; other config
        // changes are only logged.
        videoConfig.onChange { previous, current ->
            logger.d("videoConfig: $current")
            if (previous != null && previous.videoEnabled != current.videoEnabled) {
                sendCommand(PluginCommand.Renegotiate)
            }
        }.launchIn(this)
        audioStatus.launchIn(this) {
            logger.d("micStatus: $it")
            // Changes that arrive while there is no peer are dropped.
            peerFlow.value?.setLocalTrackEnabled("audio", it.isUnmuted)
        }
        audioMuted.launchIn(this) {
            logger.d("audioMuted: $it")
            // The remote audio track is enabled when audio is not muted.
            peerFlow.value?.setRemoteTrackEnabled("audio", !it)
        }
        combine(
            peerState,
            videoState
        ) { connected, videoState ->
            connected.isConnected() && videoState?.isActive == true
        }.whenTrue { videoRoomId }
            .launchIn(this) { videoRoomId ->
                videoRoomId?.also {
                    // A join request is sent only for a non-null room id reaching this point.
                    socket.send(JoinVideoRoomRequest(sessionInfo.session.id, it, sessionInfo.handle))
                }
            }
    }

    private suspend fun awaitAudioStatus(): AudioStatus {
        return audioStatus.first()
    }

    override fun CoroutineScope.connect() = launch {
        peerState.value = RtcPeerState.CONNECTING
        try {
            attachPlugin(
                socket,
                sessionInfo.handle,
                AttachRequest(sessionInfo.handle, AttachRequest.Plugin("sip")),
            )
            // The peer must exist before the observers start, because they read peerFlow.
            initPeerConnection()

            // Cancelling the old observers keeps a reconnect from running them twice.
            observersJob?.cancel()
            // UNDISPATCHED runs the observer setup at once, before registration and the offer go
            // ahead.
            observersJob = launch(start = CoroutineStart.UNDISPATCHED) {
                launchPeerObservers()
                launchPluginObservers(socket, sessionInfo.handle)
                launchStateObservers()
            }

            // Registration must finish before the offer. createOffer runs in its own child
            // coroutine, so its failures reach setError through its own paths.
            sipRegister()
            createOffer(false)
        } catch (e: Exception) {
            setError(e)
        }
    }

    override fun CoroutineScope.disconnect(state: RtcPeerState) = launch {
        // The new state is set first. Observers are cancelled before the plugin is detached and
        // the peer is disposed.
        peerState.value = state
        observersJob?.cancel()
        observersJob = null
        detachPlugin(socket, sessionInfo.handle)
        cleanupPeerConnection()
    }

    override fun CoroutineScope.fullRestart(delayMillis: Long) = launch {
        // Failures while tearing down are ignored; the peer is connected again anyway.
        runCatching {
            delay(delayMillis)
            disconnect(RtcPeerState.CONNECTING).join()
        }
        // connect runs after the delay and the teardown have finished.
        connect()
    }

    override fun CoroutineScope.iceRestart() = launch {
        try {
            peerState.value = RtcPeerState.CONNECTING
            createOffer(true)
        } catch (e: Exception) {
            setError(e)
        }
    }

    private fun CoroutineScope.createOffer(iceRestart: Boolean) = launch {
        logger.d("createOffer")
        val peerConnection = peerFlow.value
            ?: return@launch setError(IllegalStateException("PeerConnection not init"))
        val offer = peerConnection.createOffer(awaitAudioStatus().isEnabled, iceRestart = iceRestart)
        withLocalDescription(
            offer.map {
                // The current videoEnabled is applied to the offer before it becomes the local
                // description.
                it.applyVideoConfig(videoConfig.first().videoEnabled)
            },
            ::setError
        ).launchIn(this) {
            // An active answer job means a call is already running, so for example an ICE restart
            // sends an update; otherwise a new call is started.
            if (connectJob?.isActive == true) {
                sipCallUpdate(it)
            } else {
                sipCallStart(it)
            }
            // The peer is told once the offer has been passed to the SIP call or update.
            peerConnection.onOfferSent()
        }
    }

    private fun CoroutineScope.sipCallStart(jsepOffer: Jsep) = launch {
        logger.d("sipCallStart")
        // The call request carries the current audio mute state.
        val socketRequest = SipCallRequest(sessionInfo, jsepOffer, awaitAudioStatus().isMuted)
        val responses = try {
            val responseSerializer = try {
                JsonParser.json.serializersModule.serializer<SipEventResponse>()
            } catch (e: Exception) {
                throw SocketException("serializer not found", e)
            }
            // This passes a timeout argument of 0L, unlike the 10000L used for registration.
            socket.sendRequest(socketRequest, responseSerializer, 0L)
        } catch (e: Exception) {
            errorFlow(e)
        }
        // The jsep of each response is applied as an "answer". Storing this job is what later
        // routes offers to sipCallUpdate.
        connectJob = withRemoteDescription(
            responses.map { it.jsep },
            "answer",
            ::setError
        ).launchIn(this)
    }

    private fun CoroutineScope.sipCallUpdate(jsepOffer: Jsep) = launch {
        logger.d("sipCallUpdate")
        // asap = true and no response is awaited; failures of the send flow go to setError.
        socket.sendRequestWithoutResponse(SipUpdateRequest(jsepOffer, sessionInfo.handle), asap = true)
            .catch { setError(it) }
            .launchIn(this)
    }
}
