/*
 * Receives one remote participant's annotations over a WebRTC data channel, whose peer this side
 * offers and the socket answers. connect() creates the peer in peerState, starts the observers and
 * then sends the offer. A matching "sa-answer-created" event supplies the answer SDP and a color
 * message that is merged into messagesIn. Failures go through setError, and a closed data channel
 * also issues a Reconnect command; disconnect disposes the peer and clears peerState.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import annotation.AnnotationMessage
import annotation.AnswerCreatedEvent
import annotation.ColorUpdatedMessage
import command.PeerCommand
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import net.evvotec.anymeeting.janus.data.datasource.network.socket.NodeMessageFilter
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.datasource.webrtc.IRtcDataChannel
import net.evvotec.anymeeting.janus.data.model.errors.RequestError
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import net.evvotec.anymeeting.janus.util.bufferedSharedFlow
import app.util.launchIn as collectIn
import net.evvotec.anymeeting.janus.util.flatMapLatestNotNull
import net.evvotec.anymeeting.janus.util.switchWhenTrue
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory
import peer.PeerFactory
import request.IceCandidateRequest
import request.IceCandidatesCompletedRequest
import request.PublishMessage
import track.RtcRemoteTrack
import track.RtcTrack

class PeerConnectionAnnotationIn(
    private val socket: SocketConnection,
    private val peerFactory: PeerFactory,
    val peerId: Long
) : PeerConnectionBase() {

    /**
     * The tag includes peerId, so log lines from several incoming annotation peers can be told
     * apart.
     */
    override var logger: AppLogger = LoggerFactory.createLogger(
        "PeerConnectionAnnotationIn-$peerId",
        "Annotation incoming",
    )
    /**
     * Read once at construction and reported as the streamId of the single remote track from
     * getRemoteTracks.
     */
    private val sessionId = peerFactory.streamId()

    // Locally produced annotation messages, merged into the incoming stream
    private val localCandidates = bufferedSharedFlow<AnnotationMessage>(1)

    /**
     * Follows only the latest data channel: each new channel restarts the merge, and a null
     * channel yields nothing. Payloads for which fromJson returns null are dropped.
     */
    val messagesIn: Flow<AnnotationMessage> = dataChannel
        .flatMapLatest { channel ->
            channel?.messages?.let { incoming ->
                merge(localCandidates, incoming.mapNotNull { AnnotationMessage.fromJson(it) })
            } ?: emptyFlow()
        }

    /**
     * Throws IllegalStateException when no user id is known; inside connect and the candidate flow
     * this reaches setError.
     */
    private fun requireUserId(): Long =
        checkNotNull(peerFactory.currentUserId()) { "Current user id empty" }

    /**
     * Reports exactly one track only while peerFlow is connected and a peer exists, otherwise an
     * empty list.
     */
    override suspend fun getRemoteTracks(): List<RtcTrack> {
        val dataChannel = peerState.value
        return if (peerFlow.value.isConnected && dataChannel != null) {
            listOf(
                RtcRemoteTrack(
                    report = true,
                    label = dataChannel.label,
                    streamId = sessionId
                )
            )
        } else {
            emptyList()
        }
    }

    /**
     * The observers are launched in this job's own scope, so cancelling the returned Job stops
     * them together with the connection attempt.
     */
    override fun CoroutineScope.connect(): Job {
        return launch {
            peerFlow.value = RtcPeerState.CONNECTING
            try {
                initPeerConnection()

                launchConnectionObservers(this)
                launchDataChannelObservers(this)
                launchStateObservers(this)
                launchCollectAnnotationIceCandidates(this)
                launchIceCandidatesObservers(this, socket, requireUserId(), peerId, ::setError)
                launchPluginObservers(this, socket)

                // The offer goes out last, so the answer listener from launchStateObservers is
                // already collecting when the answer can arrive.
                createOffer()
            } catch (e: Exception) {
                setError(e)
            }
        }
    }

    override fun CoroutineScope.disconnect(state: RtcPeerState): Job {
        return launch {
            peerFlow.value = state
            cleanupPeerConnection()
        }
    }

    /**
     * The new connect() is launched as a child of this job once the wait and the disconnect have
     * finished or failed.
     */
    override fun CoroutineScope.fullRestart(delayMillis: Long): Job {
        return launch {
            // Failures of the wait or the disconnect are ignored; reconnecting goes ahead anyway
            runCatching {
                delay(delayMillis)
                disconnect(RtcPeerState.CONNECTING).join()
            }
            connect()
        }
    }

    override fun iceRestart(scope: CoroutineScope): Job {
        return scope.launch {
            sendCommand(PeerCommand.IceRestart)
        }
    }

    private suspend fun createOffer() {
        logger.d("createOffer")
        val peer = peerState.value ?: error("Failed to create offer")
        val offerSdp = withErrorHandler(peer.createOffer(), ::setError).first()
        val offerMessage = PublishMessage(offerSdp, requireUserId(), peerId)
        socket.sendRequest(offerMessage, false).collect()
    }

    private suspend fun initPeerConnection() {
        logger.d("initPeerConnection")
        // Disposes any earlier peer first, so a reconnect never leaves two peers alive.
        cleanupPeerConnection()
        peerState.value = peerFactory.createPeer(logger, true)
    }

    private suspend fun setError(throwable: Throwable) {
        // Cancellation is how the connection jobs stop, so it is not reported and triggers no
        // reconnect.
        if (throwable is CancellationException) return
        // Errors raised while still connecting are wrapped as ANNOTATION_START_ERROR; later ones
        // are emitted as they are.
        if (peerFlow.value.isConnecting) {
            errors.emit(RequestError(RequestError.Type.ANNOTATION_START_ERROR, throwable))
        } else {
            errors.emit(throwable)
        }
        sendCommand(PeerCommand.Reconnect)
    }

    private suspend fun cleanupPeerConnection() {
        logger.d("cleanupPeerConnection")
        peerState.value?.dispose()
        // Setting null makes the flatMapLatestNotNull observers drop the disposed peer's flows.
        peerState.value = null
    }

    private fun launchDataChannelObservers(scope: CoroutineScope) {
        // Switches to the newest peer's data channel and its state, so only a close of the current
        // channel triggers a reconnect.
        peerState
            .flatMapLatestNotNull { it.dataChannel }
            .flatMapLatestNotNull { it.state }
            .collectIn(scope) { state ->
                if (state == IRtcDataChannel.State.CLOSED) {
                    sendCommand(PeerCommand.Reconnect)
                }
            }
    }

    private fun launchStateObservers(scope: CoroutineScope) {
        logger.d("launchStateObservers")
        // Answers addressed to this peer also carry the color to publish locally
        val answers = socket.listenNodeEvent<AnswerCreatedEvent>(NodeMessageFilter("sa-answer-created"))
            .mapNotNull { event ->
                if (event.peerId != peerId) {
                    null
                } else {
                    localCandidates.emit(ColorUpdatedMessage(event.color, peerId))
                    event.sdp
                }
            }
        applyRemoteDescription(answers, "answer", ::setError).launchIn(scope)
    }

    private fun launchCollectAnnotationIceCandidates(scope: CoroutineScope) {
        launchPeerFlow(peerState, scope) { peer ->
            combine(candidatesEnabled, connectionReady) { enabled, ready -> ready && enabled }
                .switchWhenTrue {
                    peer.events.iceCandidates
                        .onEach { candidate ->
                            socket.send(
                                if (candidate.completed == true) {
                                    IceCandidatesCompletedRequest(peerId, requireUserId())
                                } else {
                                    IceCandidateRequest(candidate, peerId, requireUserId())
                                }
                            )
                        }
                        .catch { setError(it) }
                }
        }
    }

}
