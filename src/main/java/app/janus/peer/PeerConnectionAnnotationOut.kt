/*
 * Runs the outgoing side of an annotation peer connection. connect creates a fresh peer and starts
 * observers, then sends a start request and collects AnnotationStartFlow over
 * remoteDescriptionFlow through sampleWithTimeout. A remote offer from the "sa-offer-created"
 * socket event is applied as the remote description; once it is set, an answer is created and sent
 * with the first pen color. Events passed to sendAnnotationEvent go through a shared buffer to the
 * data channel of the current peer. Failures go through setError, which reports them on errorFlow
 * and sends a Failure command.
 */
package app.janus.peer

import annotation2.AnnotationEvent
import annotation2.AnnotationJSEPOffer as AnnotationJsepOffer
import analytics.MediaStat
import analytics.StatsAnnotation
import app.annotation.messages.MeetingAdminMessage
import app.annotation.messages.SignalingMessage
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.util.sampleWithTimeout
import app.util.whenNotNull
import errors.RequestException2
import janus.message.Jsep
import janus.socket.NamedEventFilter
import janus.socket.SocketConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory
import rtc.media.PeerFactory
import java.util.concurrent.CancellationException

class PeerConnectionAnnotationOut(
  private val socket: SocketConnection,
  private val peerFactory: PeerFactory,
  private val penColor: Flow<String>,
  private val handleId: Long
) : PeerConnectionBase() {
  override val logger: AppLogger =
    LoggerFactory.createLogger("PeerConnectionAnnotationOut-$handleId", "Annotation outgoing")
  private val sessionName = peerFactory.nextConnectionId()
  /**
   * Holds no replay, so events emitted while no data channel is collecting are dropped; with a
   * collector, up to 100 pending events are kept and the oldest are discarded first.
   */
  private val annotationEvents =
    MutableSharedFlow<AnnotationEvent>(extraBufferCapacity = 100, onBufferOverflow = BufferOverflow.DROP_OLDEST)

  override suspend fun getReports(): List<MediaStat> {
    val fork = peerFlow.value
    // Stats are reported only while connected with a live peer; a missing data channel counts as
    // zero messages.
    return if (stateFlow.value.isConnected && fork != null) {
      listOf(StatsAnnotation(false, fork.remoteDataChannelStateFlow.value?.getMessageCount() ?: 0L, sessionName))
    } else {
      emptyList()
    }
  }

  override fun CoroutineScope.connect(): Job = launch {
    // Set before any work, so setError wraps failures during setup as RequestException2 rather
    // than passing them through raw.
    stateFlow.value = RtcPeerState.CONNECTING
    try {
      initPeerConnection()
      launchObservers {
        launchPeerObservers(this)
        // Each data channel the viewer opens carries the annotation events sent from then on.
        peerFlow.flatMapLatest { it?.remoteDataChannelStateFlow ?: flowOf(null) }
          .whenNotNull { channel ->
            annotationEvents.onEach { event -> channel.send(event.toString().toByteArray(Charsets.UTF_8)) }
          }
          .launchIn(this)
        launchStateObservers(this)
        peerFlow
          .switchMapIn(this) { peer -> sendAnnotationCandidates(socket, peer, currentUserId(), handleId, ::setError) }
        launchIceCandidatesObservers(
          this,
          socket,
          handleId,
          currentUserId(),
          ::setError
        )
      }
      // Runs after the observers are launched, so the offer listener and the remote-description
      // observer are already in place when the server responds.
      requestAnnotationStart()
    } catch (e: Exception) {
      setError(e)
    }
  }

  override fun CoroutineScope.disconnect(state: RtcPeerState): Job = launch {
    stateFlow.value = state
    cancelObservers()
    cleanupPeerConnection()
  }

  override fun CoroutineScope.fullRestart(delayMillis: Long): Job = launch {
    try {
      delay(delayMillis)
      // Tearing down with CONNECTING keeps the state in the connecting phase across the restart.
      disconnect(RtcPeerState.CONNECTING).join()
    } catch (e: Throwable) {
      // a failed teardown does not prevent reconnecting below
    }
    // Launched from the restart job's own scope, so the new connection runs as its child.
    connect()
  }

  override fun iceRestart(scope: CoroutineScope): Job = scope.launch {
    sendCommand(Marker.IceRestart)
  }

  private fun launchStateObservers(scope: CoroutineScope) {
    logger.d("launchStateObservers")
    remoteDescriptionFlow
      .onEach { isSet -> if (isSet) {
        // The answer is only built once the remote offer has been applied, that is when isSet is
        // true.
        val jsep = createAnswer()
        sendAnswer(jsep)
      } }
      .catch { error -> setError(error) }
      .launchIn(scope)

    // receive offer
    socket.listenNodeEvent<AnnotationJsepOffer>(NamedEventFilter("sa-offer-created"))
      .mapNotNull { it.jsep }
      .observeRemoteDescription("offer", ::setError)
      .launchIn(scope)

  }

  private suspend fun initPeerConnection() {
    logger.d("initPeerConnection")
    // Disposes any earlier peer first, so repeated connects never leave two peers alive.
    cleanupPeerConnection()
    peerFlow.value = peerFactory.createConnectionWithFlag(logger, false)
  }

  private suspend fun requestAnnotationStart() {
    logger.d("requestAnnotationStart")
    val message = MeetingAdminMessage(currentUserId())
    socket.sendRequestWithoutResponse(message, false).collect()

    AnnotationStartFlow(remoteDescriptionFlow).sampleWithTimeout().collect()
  }

  private suspend fun createAnswer(): Jsep {
    logger.d("createAnswer")

    val peer = peerFlow.value ?: throw IllegalStateException("RtcPeer not found")
    // observeLocalDescription rethrows its error, and first() returns the first local description
    // produced.
    return peer.createAnswer(false, false, false)
      .observeLocalDescription { throw it }
      .first()
  }

  private suspend fun sendAnswer(jsep: Jsep) {
    logger.d("sendAnswer")

    // Suspends until penColor has emitted at least one value.
    val color = penColor.first()

    val message = SignalingMessage(jsep, color, handleId, currentUserId())
    socket.sendRequestWithoutResponse(message, false).collect()
  }

  private fun currentUserId(): Long = peerFactory.sessionInfo.attendeeId

  private suspend fun setError(e: Throwable) {
    // Cancellation during teardown or restart is not reported as a failure.
    if (e is CancellationException) return
    if (stateFlow.value.isConnecting) errorFlow.emit(RequestException2(6, cause = e))
    else errorFlow.emit(e)
    sendCommand(Marker.Failure)
  }

  private suspend fun cleanupPeerConnection() {
    logger.d("cleanupPeerConnection")
    peerFlow.value?.dispose()
    peerFlow.value = null
  }

  fun sendAnnotationEvent(event: AnnotationEvent) {
    logger.v("sendAnnotationEvent: $event")
    // Never suspends; when the buffer is full the oldest event is discarded.
    annotationEvents.tryEmit(event)
  }
}
