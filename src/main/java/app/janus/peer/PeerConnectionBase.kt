package app.janus.peer

import analytics.MediaStat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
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
    val errorFlow = MutableSharedFlow<Throwable>(extraBufferCapacity = 16)
    val peerFlow = MutableStateFlow<CallSession?>(null)
    val remoteDescriptionFlow = MutableStateFlow(false)
    val localDescriptionFlow = MutableStateFlow(false)

    /** Failed reconnects in a row; the back-off grows with it. */
    var retryCount = 0

    private val commands = MutableSharedFlow<Marker>(extraBufferCapacity = 16)
    private var scope: CoroutineScope? = null
    private var job: Job? = null

    abstract val logger: AppLogger

    val state: Flow<RtcPeerState> get() = stateFlow

    /** Connects in a child of the given scope and handles the commands sent to this peer. */
    fun start(parent: CoroutineScope) {
        val current = job
        if (current != null && current.isActive) return
        job = parent.launch {
            scope = this
            launch { commands.collect { handleCommand(it) } }
            connect()
        }
    }

    /** Disposes the peer and stops everything start launched. */
    fun disconnect() {
        val current = job ?: return
        job = null
        val active = scope
        scope = null
        peerFlow.value?.dispose()
        peerFlow.value = null
        stateFlow.value = RtcPeerState.DISPOSED
        if (active != null) current.cancel()
    }

    suspend fun sendCommand(command: Marker) {
        commands.emit(command)
    }

    private fun handleCommand(command: Marker) {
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
                    2.0.pow(retryCount + 1).toLong().coerceAtMost(60) * 1000
                } else 0L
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

    abstract fun CoroutineScope.connect(): Job

    abstract fun CoroutineScope.disconnect(state: RtcPeerState): Job

    abstract fun CoroutineScope.fullRestart(delayMillis: Long): Job

    abstract fun iceRestart(scope: CoroutineScope): Job

    abstract suspend fun getReports(): List<MediaStat>
}
