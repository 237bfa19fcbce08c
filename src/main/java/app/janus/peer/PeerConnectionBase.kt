/*
 * Holds the lifecycle shared by all peer connections. start launches one job that collects
 * commands and calls the subclass's connect; handleCommand turns failures and restart requests
 * into connect or fullRestart calls in that job's scope; disconnect ends the job.
 * launchPeerObservers feeds connection failures back as Failure commands, and
 * launchSocketObservers links the peer's candidates with the plugin handle, always acting on
 * whichever peer peerFlow holds at the moment.
 */
package app.janus.peer

import analytics.MediaStat
import app.janus.data.Candidate
import app.janus.data.PluginData
import app.janus.event.JanusEventDataId
import app.janus.event.JanusEventTrickle
import app.janus.signaling.DetachPluginRequest
import app.janus.signaling.TrickleCandidatesPluginRequest
import app.janus.signaling.TrickleCompletePluginRequest
import janus.socket.FilteredEventPredicate
import janus.message.Jsep
import janus.trickle.IceCandidate2
import janus.socket.SocketConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import messages.Request2
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import net.evvotec.logger.AppLogger
import rtc.media.CallSession
import kotlin.math.pow

/**
 * What every peer connection of the meeting shares (publisher, subscriber, SIP, annotation in and
 * out): its WebRTC peer, its state, its errors and the commands that restart it. Subclasses say
 * how to connect, disconnect, restart and report stats.
 */
abstract class PeerConnectionBase {

    val stateFlow = MutableStateFlow(RtcPeerState.DISCONNECTED)
    /**
     * With subscribers, up to 16 errors are buffered before emit suspends; with none, an emitted
     * error is dropped.
     */
    val errorFlow = MutableSharedFlow<Throwable>(extraBufferCapacity = 16)
    /**
     * The current WebRTC peer, null until one is set; the observers follow whichever peer it holds
     * at the time.
     */
    val peerFlow = MutableStateFlow<CallSession?>(null)
    val remoteDescriptionFlow = MutableStateFlow(false)
    val localDescriptionFlow = MutableStateFlow(false)

    /** Candidates the server trickles for this peer's plugin handle. */
    val iceCandidateFlow = MutableSharedFlow<Candidate>(extraBufferCapacity = 64)

    /** Failed reconnects in a row; the back-off grows with it. */
    var retryCount = 0

    /**
     * No replay: a command sent before start's collector runs, or after disconnect, reaches
     * nobody.
     */
    private val commands = MutableSharedFlow<Marker>(extraBufferCapacity = 16)
    private var scope: CoroutineScope? = null
    private var job: Job? = null
    private var observersJob: Job? = null

    abstract val logger: AppLogger

    val state: Flow<RtcPeerState> get() = stateFlow

    fun getStateFlow(): StateFlow<RtcPeerState> = stateFlow

    /** Connects in a child of the given scope and handles the commands sent to this peer. */
    fun start(parent: CoroutineScope) {
        val current = job
        // A second start while the job is still active does nothing.
        if (current != null && current.isActive) return
        job = parent.launch {
            scope = this
            launch { commands.collect { handleCommand(it) } }
            connect()
        }
    }

    /**
     * Disposes the peer through the subclass's state change (which detaches its plugin handle, so
     * the server drops the feed, and disposes the peer), then stops everything start launched.
     */
    fun disconnect() {
        // Returns at once when start never ran or disconnect already did.
        val current = job ?: return
        job = null
        val active = scope
        scope = null
        stateFlow.value = RtcPeerState.DISPOSED
        // The job was launched but has not yet set scope, so there is no scope for the subclass
        // teardown and the peer is disposed here directly.
        if (active == null) {
            peerFlow.value?.dispose()
            peerFlow.value = null
            current.cancel()
            return
        }
        // The subclass teardown runs inside the start job, so cancelling that job waits until the
        // teardown's Job completes; cancelling sooner would cut the teardown off.
        active.disconnect(RtcPeerState.DISPOSED).invokeOnCompletion { current.cancel() }
    }

    suspend fun sendCommand(command: Marker) {
        commands.emit(command)
    }

    private fun handleCommand(command: Marker) {
        // Commands that arrive with no scope, before start runs or after disconnect, are dropped.
        val active = scope ?: return
        logger.d("handleCommand ${command.javaClass.simpleName}")
        when (command) {
            Marker.Failure -> {
                // A disconnected peer connects at once; an erroring one waits 2^(retries+1) s,
                // at most 60 s, before it restarts.
                if (stateFlow.value.isDisconnected()) {
                    active.connect()
                    return
                }
                val delayMs = if (stateFlow.value == RtcPeerState.ERROR) {
                    // Examples: retryCount 0 gives 2 s, 2 gives 8 s, and 5 gives 64 s, capped to
                    // 60 s. Very large counts still end at 60 s, because the Double to Long
                    // conversion saturates and the cap applies before the multiply.
                    2.0.pow(retryCount + 1).toLong().coerceAtMost(60) * 1000
                } else 0L
                // Counted whether or not there was a delay; launchPeerObservers resets it to 0
                // once the peer reports CONNECTED.
                retryCount++
                active.fullRestart(delayMs)
            }
            Marker.IceRestart -> iceRestartNow(active)
            Marker.NodeStarted -> if (!stateFlow.value.isConnected()) active.fullRestart(0L)
            Marker.RestartPublish -> active.fullRestart(0L)
        }
    }

    private fun iceRestartNow(active: CoroutineScope) {
        if (stateFlow.value.isConnected()) active.fullRestart(0L) else active.connect()
    }

    /**
     * Starts a connect's observers in a child of this scope, first cancelling those of an earlier
     * connect, so a restart on the same object leaves one set running.
     */
    protected fun CoroutineScope.launchObservers(block: suspend CoroutineScope.() -> Unit) {
        observersJob?.cancel()
        // UNDISPATCHED runs block at once in the caller until its first suspension, so any
        // subscriptions it makes are in place when this returns.
        observersJob = launch(start = CoroutineStart.UNDISPATCHED, block = block)
    }

    /** Cancels the observers that launchObservers started. */
    protected fun cancelObservers() {
        observersJob?.cancel()
        observersJob = null
    }

    /** Attaches a plugin handle on the meeting server; its id is kept in pluginData. */
    suspend fun attachPlugin(socket: SocketConnection, pluginData: PluginData?, request: Request2) {
        // Waits for the first response; with a null pluginData the request still goes out, but the
        // new id is not kept.
        val response = socket.sendRequest(request, JanusEventDataId.serializer(), PLUGIN_TIMEOUT_MILLIS).first()
        pluginData?.handleId = response.data.id
    }

    /** Detaches the plugin handle, if one is attached; a failure to detach is only logged. */
    suspend fun detachPlugin(socket: SocketConnection, pluginData: PluginData?) {
        if (pluginData?.handleId == null) return
        // collect waits for the send to finish before the handle id is cleared.
        socket.sendRequestWithoutResponse(DetachPluginRequest(pluginData))
            .catch { logger.d("detach failed: $it") }
            .collect()
        // Cleared even when the detach failed, so a second call sends no further detach.
        pluginData.handleId = null
    }

    /** Follows the current peer's connection state; a failed connection asks for a reconnect. */
    fun launchPeerObservers(scope: CoroutineScope) {
        scope.launch {
            peerFlow.flatMapLatest { it?.stateProvider?.connectionState ?: emptyFlow() }.collect { state ->
                when (state) {
                    RtcPeerState.CONNECTED -> {
                        retryCount = 0
                        stateFlow.value = RtcPeerState.CONNECTED
                    }
                    // Reports that arrive while this object does not count as connected are
                    // ignored. Otherwise the state drops to DISCONNECTED before Failure is sent,
                    // and handleCommand reads that state.
                    RtcPeerState.ERROR, RtcPeerState.DISCONNECTED -> if (stateFlow.value.isConnected()) {
                        stateFlow.value = RtcPeerState.DISCONNECTED
                        sendCommand(Marker.Failure)
                    }
                    else -> Unit
                }
            }
        }
    }

    /**
     * Trickles the peer's own candidates to the plugin handle and hands the candidates the server
     * trickles for that handle to the peer.
     */
    fun launchSocketObservers(scope: CoroutineScope, socket: SocketConnection, pluginData: PluginData?) {
        if (pluginData == null) return
        scope.launch {
            peerFlow.flatMapLatest { it?.stateProvider?.iceCandidates ?: emptyFlow() }.collect { candidate ->
                if (candidate.endOfCandidates == true) {
                    socket.dispatchMessage(TrickleCompletePluginRequest(pluginData))
                } else {
                    val sent = Candidate(candidate.candidate, candidate.sdpMid, candidate.sdpMLineIndex)
                    socket.dispatchMessage(TrickleCandidatesPluginRequest(listOf(sent), pluginData))
                }
            }
        }
        scope.launch {
            socket.listenJanusEvent(
                JanusEventTrickle.serializer(),
                FilteredEventPredicate { it.janus == "trickle" && it.sender == pluginData.handleId }
            ).collect { event ->
                iceCandidateFlow.emit(event.candidate)
                // Emitted to iceCandidateFlow first, where a full buffer with subscribers holds
                // this collector back; with no peer, the candidate reaches only that flow.
                event.candidate.let { peerFlow.value?.addIceCandidate(IceCandidate2(it.sdp, it.sdpMid, it.sdpMLineIndex, it.completed)) }
            }
        }
    }

    /** Follows the latest peer with block's flow, in scope; nothing runs while there is no peer. */
    fun <T> Flow<CallSession?>.switchMapIn(scope: CoroutineScope, block: (CallSession) -> Flow<T>): Job =
        flatMapLatest { peer -> peer?.let(block) ?: emptyFlow() }.launchIn(scope)

    /** Sets each description made here as the peer's local one and passes it on. */
    fun Flow<Jsep?>.observeLocalDescription(onError: suspend (Throwable) -> Unit): Flow<Jsep> =
        filterNotNull().transform { jsep ->
            val peer = peerFlow.value ?: error("RtcPeer not found")
            // first waits for the peer's first answer to setting the description; a missing peer
            // raises an error that goes to onError and ends the flow.
            peer.setLocalDescription(jsep).first()
            localDescriptionFlow.value = true
            emit(jsep)
        }.catch { onError(it) }

    /** Sets each description of the given type that the server sent as the peer's remote one. */
    fun Flow<Jsep>.observeRemoteDescription(type: String, onError: suspend (Throwable) -> Unit): Flow<Jsep> =
        transform { jsep ->
            if (jsep.type == type) {
                val peer = peerFlow.value ?: error("RtcPeer not found")
                peer.setRemoteDescription(jsep).first()
                remoteDescriptionFlow.value = true
                emit(jsep)
            }
        }.catch { onError(it) }

    /** Sets the descriptions of the given type in descriptions as the peer's remote one. */
    fun applyRemoteDescription(
        descriptions: Flow<Jsep?>,
        type: String,
        onError: (suspend (Throwable) -> Unit)?
    ): Flow<Jsep> = descriptions.filterNotNull().observeRemoteDescription(type, onError ?: { throw it })

    /** The peer's stats report as JSON, or null without a peer. */
    suspend fun getStatsJson(): JsonObject? {
        val text = peerFlow.value?.getStatsJsonString()?.firstOrNull() ?: return null
        // A report that parses to something other than a JSON object gives null; text that is not
        // JSON makes parseToJsonElement throw.
        return Json.parseToJsonElement(text) as? JsonObject
    }

    /**
     * Runs with the start job's scope as receiver, from start and from handleCommand; this class
     * does not keep the returned Job.
     */
    abstract fun CoroutineScope.connect(): Job

    /**
     * Called by disconnect with DISPOSED; disconnect cancels the start job only after this Job
     * completes.
     */
    abstract fun CoroutineScope.disconnect(state: RtcPeerState): Job

    abstract fun CoroutineScope.fullRestart(delayMillis: Long): Job

    abstract fun iceRestart(scope: CoroutineScope): Job

    abstract suspend fun getReports(): List<MediaStat>

    companion object {
        private const val PLUGIN_TIMEOUT_MILLIS = 10_000L
    }
}
