/*
 * Provides the shared lifecycle for a WebRTC peer connection that is driven through a Janus
 * socket. Subclasses supply startPeer, launchPeer, disconnect and handlePeerState, while this base
 * queues commands and wires the peer, plugin and ICE observers. startIn must be called first: it
 * stores its running coroutine as coroutineScope, which every command job and peer-state handler
 * needs, and then queues Start. The current peer, the attached plugin handle and the SDP flags
 * live in flows that the observers follow.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import commands.PeerCommand
import description.JsepDescription
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.JanusMessageFilter
import net.evvotec.anymeeting.janus.data.datasource.network.socket.NodeMessageFilter
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.datasource.webrtc.IRtcDataChannel
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import net.evvotec.anymeeting.janus.data.model.janus.JanusPluginErrorCodes
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import net.evvotec.anymeeting.janus.util.emitTo
import net.evvotec.anymeeting.janus.util.errorFlow
import net.evvotec.anymeeting.janus.util.launchIn
import net.evvotec.anymeeting.janus.util.mutableEventFlow
import net.evvotec.anymeeting.janus.util.skipValue
import net.evvotec.anymeeting.janus.util.whenNotNull
import net.evvotec.logger.AppLogger
import peer.PeerData
import plugin.PluginData
import plugin.PluginRequest
import requests.DetachRequest
import responses.AttachResponse
import responses.DetachResponse
import stats.StatsReport

abstract class PeerConnectionBase {

    /**
     * Failures from the peer observer and from remote-description handling are emitted here, and
     * in startIn each one sets peerState back to DISCONNECTED.
     */
    val errors = MutableSharedFlow<Throwable>()
    val retryCount = MutableStateFlow(DEFAULT_VALUE)
    val peerState = MutableStateFlow(RtcPeerState.DISCONNECTED)
    /**
     * Null while no plugin is attached; observers keyed on it through launchNotNull stop their
     * listeners when it goes back to null.
     */
    protected val pluginHandleId = MutableStateFlow<Long?>(null)
    protected val peerFlow = MutableStateFlow<PeerData?>(null)
    protected val localDescriptionSet = MutableStateFlow(false)
    protected val remoteDescriptionSet = MutableStateFlow(false)
    private val commands = mutableEventFlow<PeerCommand>(1)
    /**
     * Holds the startIn coroutine while it runs, so launchLazy yields no job before startIn or
     * after this is cleared.
     */
    protected var coroutineScope: CoroutineScope? = null
    protected val dataChannelIn: Flow<IRtcDataChannel> = peerFlow.whenNotNull { it.dataChannelIn() }
    /**
     * Emits the outgoing channel only after its isOpen flow reports true, so anything reading it
     * waits for an open channel.
     */
    protected val dataChannelOut: Flow<IRtcDataChannel> = peerFlow
        .whenNotNull { it.dataChannelOut() }
        .whenNotNull { channel -> channel.isOpen.filter { it }.map { channel } }

    private val annotationCandidatesSignal = mutableEventFlow<Unit>(50)

    private var sessionVersion = DEFAULT_VALUE

    protected abstract val logger: AppLogger


    fun startIn(scope: CoroutineScope) {
        scope.launch {
            // Must be set before any command is handled, because launchLazy and the peer-state
            // handler both launch into this scope.
            coroutineScope = this
            errors.launchIn(this) { peerState.value = RtcPeerState.DISCONNECTED }
            // command jobs are created lazily and started one after another
            var currentJob: Job? = null
            // handleCommand returns an unstarted job or null, and nulls are dropped. Joining the
            // previous job before starting the next makes commands run strictly in arrival order;
            // for example, a Publish queued while the Start job runs begins only after Start
            // completes.
            commands.mapNotNull { handleCommand(it) }.launchIn(this) { job ->
                currentJob?.join()
                currentJob = job
                job.start()
            }
            // Clears coroutineScope when this collection ends, such as on cancellation. Until
            // then, each state change is handed to the subclass handler with that scope.
            peerState.onCompletion { coroutineScope = null }
                .launchIn(this) { state -> coroutineScope?.let { handlePeerState(it, state) } }

            // Queues the first Start; handleCommand skips it if the peer state already counts as
            // started.
            sendCommand(PeerCommand.Start)
        }
    }

    @Suppress("TooGenericExceptionCaught", "detekt:TooGenericExceptionCaught")
    protected suspend fun attachPlugin(
        socket: SocketConnection,
        pluginData: PluginData,
        attachRequest: PluginRequest<*>,
    ) {
        logger.d("attachPlugin")
        // A missing serializer is wrapped in SocketException, and that or any send failure is
        // turned into errorFlow(e) instead of being thrown here. first() then reads whichever flow
        // results, and the send waits up to 10000 ms.
        val message = try {
            val serializer = try {
                JsonParser.commonParser().serializersModule.serializer<AttachResponse>()
            } catch (e: Exception) {
                throw SocketException("serializer not found", e)
            }
            socket.sendRequest(attachRequest, serializer, 10000L)
        } catch (e: Exception) {
            errorFlow(e)
        }.first()
        // Stores the handle id from the attach response on pluginData and publishes it to
        // pluginHandleId, which starts the handle-keyed observers.
        pluginData.handleId = message.data.id
        pluginHandleId.value = pluginData.handleId
    }

    @Suppress("TooGenericExceptionCaught", "detekt:TooGenericExceptionCaught")
    protected suspend fun detachPlugin(socket: SocketConnection, pluginData: PluginData) {
        logger.d("detachPlugin")
        // Does nothing when no handle is attached. The request is built while pluginData still
        // carries the id. The id is then cleared before sending, so handle observers stop and a
        // repeated call sees null, even if the detach later fails.
        pluginData.handleId?.let {
            val detachRequest = DetachRequest(pluginData)
            pluginData.handleId = null
            pluginHandleId.value = null
            // The empty catch drops any error from the detach exchange, and collect only drives
            // the request to completion.
            try {
                val serializer = try {
                    JsonParser.commonParser().serializersModule.serializer<DetachResponse>()
                } catch (e: Exception) {
                    throw SocketException("serializer not found", e)
                }
                socket.sendRequest(detachRequest, serializer, 10000L)
            } catch (e: Exception) {
                errorFlow(e)
            }.catch { }
                .collect()
        }
    }

    /**
     * Returns null when the peer is not connected, no peer or stats flow exists, the stats flow is
     * empty, or the text does not parse as a JSON object. Only the first stats emission is read.
     */
    protected suspend fun getStatsJson(): JsonObject? {
        if (!peerState.value.isConnected()) return null
        val statsFlow = peerFlow.value?.statsJson ?: return null
        val stats = statsFlow.firstOrNull() ?: return null
        return runCatching {
            JsonParser.commonParser().decodeFromString<JsonObject>(stats)
        }.getOrNull()
    }

    /**
     * Follows the latest value: each new non-null value cancels the previous inner flow and
     * collects block's flow instead. Null switches to an empty flow, which stops the work.
     */
    protected fun <T, S> Flow<T?>.launchNotNull(
        scope: CoroutineScope,
        block: (T) -> Flow<S>
    ): Job = flatMapLatest { value -> value?.let(block) ?: emptyFlow() }
        .launchIn(scope)

    /**
     * Forwards the current peer's connection state into peerState and its errors into errors. It
     * resubscribes whenever peerFlow swaps to another peer.
     */
    protected fun CoroutineScope.launchPeerObservers() {
        remoteDescriptionSet.skipValue(false).launchIn(this) { logger.d("remoteDescriptionSet $it") }
        localDescriptionSet.skipValue(false).launchIn(this) { logger.d("localDescriptionSet $it") }
        peerFlow.launchNotNull(this) { peer ->
            peer.observer.connectionState.emitTo(peerState)
        }
        peerFlow.launchNotNull(this) { peer ->
            peer.observer.error.emitTo(errors)
        }
    }

    protected fun CoroutineScope.launchPluginObservers(
        socket: SocketConnection,
        pluginData: PluginData
    ) {
        // For each new peer, pending candidates are added, and its local candidates are collected
        // for this plugin and sent over the socket.
        peerFlow
            .launchNotNull(this) {
                flow {
                    emit(it.addIceCandidates())
                }
            }
        peerFlow
            .launchNotNull(this) { peerData ->
                flow {
                    emit(peerData.collectIceCandidates(pluginData, socket))
                }
            }
        // Remote ICE candidates and JSEP events are listened for per handle id. Both stop when the
        // handle is cleared.
        pluginHandleId.launchNotNull(this) {
            socket.listenJanusIceCandidates(it, this@PeerConnectionBase)
        }
        pluginHandleId.launchNotNull(this) { handleId ->
            socket.listenJanusEvent(JanusMessageFilter(handleId))
                .map { it as JsepDescription }
                .observeRemoteDescription("offer")
                .observeRemoteDescription("answer")
        }
    }

    protected fun launchAnnotationIceCandidatesObservers(
        scope: CoroutineScope,
        socket: SocketConnection,
        publisherId: Long,
        subscriberId: Long,
        onError: suspend (Throwable) -> Unit
    ) {

        logger.d("launchIceCandidatesObservers publisherId=$publisherId subscriberId=$subscriberId")

        peerFlow
            .launchNotNull(scope) { peerData ->
                flow {
                    emit(peerData.addIceCandidates())
                }
            }
        // Candidates arrive as node events, and each one goes to the current peer with both ids.
        // It is dropped when no peer is set. Any failure ends this listener and is passed to
        // onError.
        socket.listenNodeEvent(NodeMessageFilter("sa-new-ice-candidate"))
            .onStart { annotationCandidatesSignal.resetReplayCache() }
            .onEach { message ->
                peerFlow.value?.addAnnotationIceCandidate(message, publisherId, subscriberId)
            }
            .catch { onError(it) }
            .launchIn(scope)
    }

    protected fun launchJanusPluginErrorObserver(scope: CoroutineScope, socket: SocketConnection) {
        pluginHandleId.launchNotNull(scope) {
            socket.janusPluginErrors(it, scope)
        }
    }

    /**
     * Applies each description to the current peer and restarts with the latest one. Success sets
     * localDescriptionSet. A failure clears it and is rethrown when onError is null; either way
     * the flow ends.
     */
    protected fun Flow<JsepDescription>.observeLocalDescription(
        onError: (suspend (Throwable) -> Unit)? = null
    ): Flow<JsepDescription> = flatMapLatest { description ->
        peerFlow.whenNotNull { peer -> peer.setLocalDescription(description) }
    }
        .onEach {
            localDescriptionSet.value = true
        }
        .catch {
            localDescriptionSet.value = false
            if (onError == null) throw it else onError(it)
        }

    protected fun Flow<JsepDescription>.observeRemoteDescription(
        sdpType: String,
        onError: (suspend (Throwable) -> Unit)? = null
    ): Flow<JsepDescription> = flatMapLatest { description ->
        peerFlow.whenNotNull { peer -> peer.setRemoteDescription(sdpType, description) }
    }
        .onEach {
            // Set to true after each successful set. A failure resets it to false and is passed to
            // onError, or emitted to errors if onError is null.
            remoteDescriptionSet.value = true
        }.catch {
            remoteDescriptionSet.value = false
            if (onError == null) errors.emit(it) else onError(it)
        }

    /**
     * Creates the job unstarted so startIn can start it after the previous command has finished.
     */
    private fun launchLazy(block: suspend CoroutineScope.() -> Unit): Job? =
        coroutineScope?.launch(start = CoroutineStart.LAZY, block = block)

    /**
     * Decides from the state when the command is queued, not when its job later runs. Returning
     * null skips the command.
     */
    private fun handleCommand(command: PeerCommand): Job? {
        logger.d("handleCommand ${command::class.simpleName}")
        return when {
            command == PeerCommand.Start -> {
                if (!peerState.value.isStarted()) {
                    launchLazy { startPeer(this) }
                } else {
                    null
                }
            }

            command == PeerCommand.SwitchCamera -> {
                if (peerState.value != RtcPeerState.DISPOSED) {
                    launchLazy { disconnect(this) }
                } else {
                    null
                }
            }

            // Ignored while connecting. When a local description is already set, disconnect runs
            // at once in the scope instead of through the job queue, so it is not ordered after
            // earlier commands.
            command == PeerCommand.Unpublish -> {
                if (!peerState.value.isConnecting()) {
                    if (!localDescriptionSet.value) {
                        launchLazy { launchPeer(this) }
                    } else {
                        coroutineScope?.let { disconnect(it) }
                        null
                    }
                } else {
                    null
                }
            }

            // Publish is queued whatever the current state.
            command is PeerCommand.Publish -> {
                launchLazy { launchPeer(this) }
            }

            else -> null
        }
    }

    /**
     * Queued commands reach handleCommand only through the collector that startIn sets up.
     */
    suspend fun sendCommand(command: PeerCommand) {
        commands.emit(command)
    }

    suspend fun switchCamera() {
        sendCommand(PeerCommand.SwitchCamera)
    }

    protected abstract fun startPeer(scope: CoroutineScope): Job

    /**
     * Called for every peerState value, with the startIn scope.
     */
    protected abstract fun handlePeerState(
        scope: CoroutineScope,
        state: RtcPeerState
    ): Job?

    protected abstract fun launchPeer(scope: CoroutineScope, sessionVersion: Long = 0L): Job

    abstract suspend fun getStats(): List<StatsReport>

    /**
     * Runs from SwitchCamera jobs and directly from the Unpublish branch.
     */
    protected abstract fun disconnect(scope: CoroutineScope): Job

    companion object {
        /**
         * Starting value for retryCount and sessionVersion.
         */
        const val DEFAULT_VALUE = 0

        private val knownErrorCodes: List<Int> =
            JanusPluginErrorCodes.CommonHandleIssue.values().map { it.code } +
                JanusPluginErrorCodes.SIPHandleIssue.values().map { it.code } +
                JanusPluginErrorCodes.VideoHandleIssue.values().map { it.code }
    }
}
