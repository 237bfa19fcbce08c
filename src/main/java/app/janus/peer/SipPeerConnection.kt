/*
 * Runs a peer connection through the socket's "sip" plugin. connect attaches the plugin, builds a
 * peer from the first AudioStatus, starts observers, registers SIP and then sends an offer that
 * either starts or updates the call. stateFlow, peerFlow and connectionJob are shared by these
 * steps: a live connectionJob means a call answer is being watched. disconnect and fullRestart
 * tear down the observers, the plugin and the peer, while iceRestart only renegotiates. Any
 * failure other than cancellation detaches the plugin, emits to errorFlow and sets ERROR.
 */
package app.janus.peer

import analytics.MediaStat
import app.analytics3.RtcStatsExtractor
import net.evvotec.anymeeting.janus.data.model.peer.AudioStatus
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.call.config.VideoPublisherConfig
import app.janus.event.JanusEventJSEP
import app.janus.signaling.AttachPluginRequest
import app.meeting.session.JsonConfig
import app.util.errorFlow
import app.util.launchIn
import app.util.onChange
import app.util.whenTrue
import errors.AppException
import janus.event.SendVideoToFs
import janus.message.Jsep
import janus.message2.SipCallUpdate
import janus.message2.SipRegister
import janus.socket.SocketConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory
import rtc.media.PeerFactory
import java.util.concurrent.CancellationException
import kotlin.reflect.typeOf

class SipPeerConnection(
    internal val socket: SocketConnection,
    private val peerFactory: PeerFactory,
    internal val sessionConfig: SipPeerConfig,
    private val events: Flow<AudioStatus>,
    private val audioMuted: Flow<Boolean>,
    private val videoConfig: Flow<VideoPublisherConfig>,
    private val mediaState: Flow<SendVideoToFs>,
    private val videoRoomId: Flow<Long>
) : PeerConnectionBase() {

    /**
     * Stats from the previous getReports call, used as the baseline for the next one; null before
     * the first call.
     */
    private var lastStats: JsonObject? = null
    /**
     * Set from outside this class; reconnect checks isActive and cleanupPeerConnection cancels it.
     */
    internal var connectionJob: Job? = null
    override val logger: AppLogger =
        LoggerFactory.createLogger(
            "SipRtcPeerConnection",
            if (sessionConfig.sipEnabled) {
                "ScreenShare outgoing video freeswitch"
            } else {
                "Audio"
            }
        )
    /**
     * Taken once per instance, so stats keep the same id across restarts.
     */
    private val peerId: String = peerFactory.nextConnectionId()

    override fun CoroutineScope.disconnect(state: RtcPeerState): Job {
        return launch {
            // The target state is published before teardown, so during fullRestart watchers see
            // CONNECTING rather than an intermediate state.
            stateFlow.value = state
            cancelObservers()
            detachPlugin(socket, sessionConfig.peerConnection)
            cleanupPeerConnection()
        }
    }

    override fun CoroutineScope.fullRestart(delayMillis: Long): Job {
        return launch {
            // Failures in the delay or teardown are discarded, so connect() still runs afterwards.
            runCatching {
                kotlinx.coroutines.delay(delayMillis)
                val newPeerScope = disconnect(RtcPeerState.CONNECTING)
                // Waits for teardown to finish so the new attach never overlaps the old plugin and
                // peer.
                newPeerScope.join()
            }
            connect()
        }
    }

    override fun CoroutineScope.connect(): Job {
        return launch {
            stateFlow.value = RtcPeerState.CONNECTING
            try {
                attachPlugin(
                    socket,
                    sessionConfig.peerConnection,
                    AttachPluginRequest(
                        sessionConfig.peerConnection,
                        AttachPluginRequest.AttachData("sip")
                    )
                )
                // Suspends until events emits its first AudioStatus, so connect stalls until one
                // is available.
                initPeerConnection()
                launchObservers {
                    launchPeerObservers(this)
                    launchSocketObservers(this, socket, sessionConfig.peerConnection)
                    observeAudioHandling(this)
                }
                registerSip()
                // Launched as a child job, so connect does not wait for the offer exchange.
                reconnect(false)
            } catch (error: Exception) {
                handleError(error)
            }
        }
    }

    /**
     * Keeps the plugin and the peer; only a new offer with the ICE restart flag is sent.
     */
    override fun iceRestart(scope: CoroutineScope): Job {
        return scope.launch {
            try {
                stateFlow.value = RtcPeerState.CONNECTING
                reconnect(true)
            } catch (e: Exception) {
                handleError(e)
            }
        }
    }

    override suspend fun getReports(): List<MediaStat> {
        val mediaList = ArrayList<MediaStat>()
        val oldStats = lastStats
        // Example: call 1 gets stats S1 with no baseline; call 2 gets S2 against baseline S1. If
        // S2 is null, the list is empty and the next call again has no baseline.
        var reportStats = getStatsJson()
        lastStats = reportStats
        reportStats?.let {
            val inboundStats =
                RtcStatsExtractor.createInboundAudioStats(
                    it,
                    oldStats, peerId
                )
            inboundStats?.let { media -> mediaList.add(media) }
            val audioStat =
                RtcStatsExtractor.createOutboundAudioStats(it, oldStats, peerId)
            audioStat?.let { media -> mediaList.add(media) }
        }
        return mediaList
    }

    private suspend fun initPeerConnection() {
        logger.d("initPeerConnection")
        cleanupPeerConnection()
        // The peer starts with the mic state from the first audio status.
        peerFlow.value = peerFactory.createConnectionWithMicStatus(logger, awaitAudioState())
    }

    internal suspend fun awaitAudioState(): AudioStatus = events.first()

    // Sends the offer that starts the call, or a (re)negotiation offer for the call under way.
    private fun CoroutineScope.reconnect(iceRestart: Boolean): Job = launch {
        // No peer, for instance after cleanup, means no offer is sent.
        val peer = peerFlow.value ?: return@launch
        val offer = peer.createOffer(true, false, iceRestart).observeLocalDescription(::handleError).first()
        // While the call's answer is watched (connectionJob, kept by SipCallStarter and cancelled
        // by cleanupPeerConnection()), a new offer updates the call; otherwise it starts the call.
        if (connectionJob?.isActive == true) sendCallUpdate(offer) else SipCallStarter(this@SipPeerConnection, offer)(this)
    }

    private suspend fun cleanupPeerConnection() {
        logger.d("cleanupPeerConnection")
        // The answer watch is cancelled before the peer is disposed. Clearing peerFlow then makes
        // the observers' null-safe calls do nothing.
        connectionJob?.cancel()
        peerFlow.value?.dispose()
        peerFlow.value = null
    }

    internal suspend fun handleError(error: Throwable) {
        // Cancellation comes from normal teardown and is not treated as an error.
        if (error is CancellationException) {
            return
        }
        // The plugin is detached before the error is reported, and ERROR is set last.
        detachPlugin(socket, sessionConfig.peerConnection)
        errorFlow.emit(error)
        stateFlow.value = RtcPeerState.ERROR
    }

    /**
     * Dispatched without waiting for a reply.
     */
    internal fun sendCallUpdate(jsep: Jsep) {
        logger.d("sipCallUpdate")
        socket.dispatchMessage(
            SipCallUpdate(jsep, sessionConfig.peerConnection)
        )
    }

    private suspend fun registerSip() {
        logger.d("sipRegister")
        val request = SipRegister(sessionConfig)
        // Failures while sending are turned into a failing flow, rethrown by first().
        val response = try {
            val serializer = try {
                JsonConfig.json.serializersModule.serializer(typeOf<JanusEventJSEP>())
            } catch (e: Exception) {
                // A missing serializer is wrapped so the caller sees an AppException.
                throw AppException("serializer not found", e)
            }
            // The reply must arrive within 10000 ms.
            socket.sendRequest(request, serializer, 10000L)
        } catch (e: Exception) {
            errorFlow(e)
        }
        // Suspends until the first reply, or rethrows the send failure.
        response.first()
    }

    private fun observeAudioHandling(scope: CoroutineScope) {
        // Pushes each new video config to the current peer.
        videoConfig.onChange { _, config ->
            peerFlow.value?.setVideoConfig(config)
        }
            .launchIn(scope)
        // Each AudioStatus enables or disables the peer's audio tracks.
        events.launchIn(scope) { audioState ->
            peerFlow.value?.setTrackEnabledByKind("audio", audioState.isUnmuted)
        }

        // The flag is inverted: muted true disables audio media.
        audioMuted.launchIn(scope) { muted ->
            peerFlow.value?.setMediaEnabled("audio", !muted)
        }
        // A combined value is true only while the state is CONNECTED. Each mediaState emission
        // then triggers a new offer without ICE restart, sent as a SipCallUpdate.
        stateFlow.combine(mediaState) { state, _ ->
            state == RtcPeerState.CONNECTED
        }.whenTrue {
            peerFlow
        }.launchIn(scope) { peer ->
            peer?.let { sendCallUpdate(it.createOffer(true, false, false).observeLocalDescription(::handleError).first()) }
        }
    }
}
