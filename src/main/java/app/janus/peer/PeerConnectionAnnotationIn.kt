/*
 * Runs the receiving side of an annotation peer connection for one screen-share subscriber
 * session. connect creates a peer, starts observers, sends an offer over the socket, then takes
 * the JSEP from the matching "sa-answer-created" event as the remote description. Data-channel
 * messages are parsed into annotation events and merged with the pen color carried by that answer.
 * State is kept in the inherited stateFlow, peerFlow and errorFlow. disconnect cancels the
 * observers before disposing the peer, and fullRestart runs disconnect, waits for it, then
 * connects again.
 */
package app.janus.peer

import analytics.MediaStat
import analytics.StatsAnnotation
import annotation2.AnnotationEvent
import annotation2.AnnotationJSEPAnswer
import annotation2.ColorEvent
import app.annotation.messages.SignalingMessage
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.util.launchIn as collectIn
import app.util.createSharedFlow
import app.util.whenNotNull
import errors.RequestException2
import janus.socket.NamedEventFilter
import janus.socket.SocketConnection
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.launch
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory
import rtc.media.CallSession
import rtc.media.PeerFactory

class PeerConnectionAnnotationIn(
    private val socket: SocketConnection,
    private val peerFactory: PeerFactory,
    val sessionId: Long
) : PeerConnectionBase() {

    override val logger: AppLogger = LoggerFactory.createLogger("PeerConnectionAnnotationIn-$sessionId", "Annotation incoming")

    private val peerId = peerFactory.nextConnectionId()

    private fun getCurrentUserId(): Long =
        peerFactory.sessionInfo.attendeeId

    /**
     * Receives the ColorEvent produced when this session's answer arrives; messagesIn merges it
     * with the parsed channel messages.
     */
    private val connectionState = createSharedFlow<AnnotationEvent>(1)

    // Local color events merged with the events parsed from the incoming channel messages
    val messagesIn = peerFlow.flatMapLatest { it?.dataChannelStateFlow ?: flowOf(null) }.flatMapLatest { tr ->
        tr?.messageFlow()?.let {
            // Because of flatMapLatest, a new peer or data channel replaces the previous message
            // stream, and a null channel gives an empty flow. Messages that fromString maps to
            // null are dropped.
            merge(connectionState, it.mapNotNull { message -> AnnotationEvent.fromString(message) })
        } ?: emptyFlow()
    }

    /** True while the connection starts (connecting, not yet up): the viewer cannot draw over it yet. */
    val isStarted = state.map { it.isConnecting() }

    fun launchStateObservers(scope: CoroutineScope) {
        logger.d("launchStateObservers")
        // Answers for other subscriber ids are ignored. For a matching answer, the color is
        // emitted before the JSEP is passed on. An answer with a null JSEP still emits its color.
        socket.listenNodeEvent<AnnotationJSEPAnswer>(
            NamedEventFilter("sa-answer-created")
        ).transform { answer ->
            if (answer.screenSubscriberId == sessionId) {
                connectionState.emit(ColorEvent(answer.penColor, sessionId))
                answer.jsep?.let { emit(it) }
            }
        }.observeRemoteDescription(
            "answer", ::setError
        ).launchIn(scope)
    }

    override suspend fun getReports(): List<MediaStat> {
        val currentState = peerFlow.value
        // Reports are given only when connected with a live peer. The message count falls back to
        // 0 when there is no data channel yet.
        return if (stateFlow.value.isConnected() && currentState != null) {
            val stat = StatsAnnotation(true, currentState.dataChannelStateFlow.value?.getMessageCount() ?: 0L, peerId)
            listOf(stat)
        } else emptyList()
    }

    override fun CoroutineScope.connect(): Job = launch {
        // The state is set to CONNECTING first, so setError wraps any setup failure in
        // RequestException2.
        stateFlow.value = RtcPeerState.CONNECTING
        try {
            initPeerConnection()
            // Observers start before createOffer, so the answer and ICE candidates are already
            // being listened for when the offer goes out.
            launchObservers {
                launchPeerObservers(this)
                peerFlow.whenNotNull { it.dataChannelStateFlow }
                    .whenNotNull { it.state }
                    .collectIn(this) { logger.d("dataChannelState $it") }
                launchStateObservers(this)
                peerFlow.switchMapIn(this, ::observeIceGatheringChanged)
                launchIceCandidatesObservers(this, socket, getCurrentUserId(), sessionId, ::setError)
            }
            createOffer()
        } catch (e: Exception) {
            setError(e)
        }
    }

    override fun CoroutineScope.fullRestart(delayMillis: Long): Job = launch {
        // a failed wait or disconnect does not prevent the reconnect
        runCatching {
            delay(delayMillis)
            // join lets cleanup finish before connect builds a new peer. Passing CONNECTING keeps
            // the restart reported as connecting.
            disconnect(RtcPeerState.CONNECTING).join()
        }
        connect()
    }

    override fun CoroutineScope.disconnect(state: RtcPeerState): Job = launch {
        stateFlow.value = state
        cancelObservers()
        cleanupPeerConnection()
    }

    override fun iceRestart(scope: CoroutineScope): Job = scope.launch {
        sendCommand(Marker.IceRestart)
    }

    private suspend fun createOffer() {
        logger.d("createOffer")
        // Throws when no peer exists; the exception reaches connect's catch and then setError.
        val peer = peerFlow.value ?: error("Failed to create offer")
        val offer = peer.createOffer(false, false, false)
            .observeLocalDescription(::setError)
            .first()
        socket.sendRequestWithoutResponse(
            SignalingMessage(offer, getCurrentUserId(), sessionId), false
        ).collect()
    }

    /** Sends this peer's candidates to the sharer as they are gathered. */
    private fun observeIceGatheringChanged(peer: CallSession) =
        sendAnnotationCandidates(socket, peer, getCurrentUserId(), sessionId, ::setError)

    private suspend fun initPeerConnection() {
        logger.d("initPeerConnection")
        // Any earlier peer is disposed before the replacement is stored.
        cleanupPeerConnection()
        peerFlow.value = peerFactory.createConnectionWithFlag(logger, true)
    }

    private suspend fun setError(e: Throwable) {
        // Cancellation is ignored, so normal teardown never reports an error or sends Failure.
        if (e is CancellationException) return
        if (stateFlow.value.isConnecting()) {
            errorFlow.emit(RequestException2(6, e))
        } else {
            errorFlow.emit(e)
        }
        // Failure is sent for every error that is not a cancellation, whatever the state.
        sendCommand(Marker.Failure)
    }

    private suspend fun cleanupPeerConnection() {
        logger.d("cleanupPeerConnection")
        // The peer is disposed before the flow is cleared, so observers of peerFlow then see null.
        peerFlow.value?.dispose()
        peerFlow.value = null
    }
}
