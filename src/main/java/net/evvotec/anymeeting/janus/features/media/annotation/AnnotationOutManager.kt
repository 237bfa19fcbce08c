/*
 * Manages the outgoing annotation peer connection for the primary screen share and tracks whether
 * the sharer supports or has suspended annotation. setComponents must run before
 * requestAnnotationConnection or observeEvents, since it fills the lateinit content, primary-share
 * and FreeSwitch flows those methods read. requestAnnotationConnection sets the color and
 * publisherId. In observeEvents, a non-null publisherId is turned into a connection stored in
 * publisherConnection, and each replacement disposes the old connection and starts the new one.
 * reset clears publisherId.
 */
package net.evvotec.anymeeting.janus.features.media.annotation

import annotationapi.IAnnotationOutManager
import annotationmodel.AnnotationEvent
import annotationmodel.ColorChangedEvent
import annotationmodel.SharerSupportEvent
import annotationmodel.SupportState
import componentapi.IComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import net.evvotec.anymeeting.janus.data.datasource.network.socket.NodeMessageFilter
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.RequestError
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import net.evvotec.anymeeting.janus.features.media.IMediaManager
import net.evvotec.anymeeting.janus.features.media.peer.RtcConnectionFactory
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionAnnotationOut
import net.evvotec.anymeeting.janus.features.media.video.screenshare.IScreenshareInManager
import app.util.launchIn as collectIn
import net.evvotec.anymeeting.janus.util.errorFlow
import net.evvotec.anymeeting.janus.util.mapInto
import net.evvotec.anymeeting.janus.util.onEachWithPrevious
import net.evvotec.anymeeting.janus.util.resetOnCompletion
import net.evvotec.anymeeting.janus.util.whenNotNull
import net.evvotec.anymeeting.janus.util.whenTrue
import peeraction.PeerAction
import requestmodel.SlowlinkEvent
import sessionmodel.ActiveSessionRecord
import sharemodel.ScreenShareContent

class AnnotationOutManager(
    private val socketConnection: SocketConnection,
    private val rtcConnectionFactory: RtcConnectionFactory
) : IAnnotationOutManager {
    /**
     * Holds the current outgoing connection, or null while there is no publisher id; stateFlow,
     * connectionsFlow and the event forwarding all read it.
     */
    private val publisherConnection = MutableStateFlow<PeerConnectionAnnotationOut?>(null)
    private lateinit var content: Flow<ScreenShareContent?>

    private val publisherId = MutableStateFlow<Long?>(null)
    /**
     * Starts as red; both requestAnnotationConnection and ColorChangedEvent overwrite it, and the
     * flow itself is passed to the connection factory.
     */
    private val color = MutableStateFlow("#F00")
    private lateinit var primaryScreenShareData: Flow<ActiveSessionRecord?>
    private lateinit var freeSwitchState: Flow<Boolean>

    private val connectionsFlow: Flow<List<PeerConnectionAnnotationOut?>> =
        publisherConnection.map { listOf(it) }

    /**
     * Follows only the latest connection's peer state, reporting DISPOSED while no connection
     * exists.
     */
    private val stateFlow: Flow<RtcPeerState> = publisherConnection
        .flatMapLatest { it?.peerState ?: flowOf(RtcPeerState.DISPOSED) }

    /**
     * Set while the sharer has suspended annotation ("sa-suspend" / "sa-continue").
     **/
    val annotationSuspended = MutableStateFlow(false)

    /**
     * Whether the sharer supports annotation.
     **/
    val annotationSupported = MutableStateFlow(false)

    override fun setComponents(list: List<IComponent>) {
        // The cast throws if the list holds no IScreenshareInManager, and the same holds for
        // IMediaManager below.
        val screenShareInManager = list.firstOrNull { it is IScreenshareInManager } as IScreenshareInManager
        content = screenShareInManager.getContent()
        primaryScreenShareData = screenShareInManager.getPrimaryScreenShareData()

        freeSwitchState =
            (list.firstOrNull { it is IMediaManager } as IMediaManager).getFreeSwitchState()
    }

    override suspend fun requestAnnotationConnection(color: String) {
        this.color.value = color
        // Reads only the current primary share record; a null record or id leads to the error
        // below instead of a connection.
        publisherId.value = primaryScreenShareData.first()?.getId()
        publisherId.value ?: run {
            val requestError = RequestError(RequestError.Type.ANNOTATION_START_ERROR)
            postError(requestError)
            throw requestError
        }
    }

    /**
     * Only RequestError values are emitted to the socket's error stream and clear publisherId,
     * which in turn clears the connection through the publisherId pipeline.
     */
    private suspend fun postError(error: Throwable) {
        if (error is RequestError) {
            socketConnection.requestErrors.emit(error)
            publisherId.value = null
        }
    }

    override fun observeEvents(userLifecycleScope: CoroutineScope) {
        annotationSuspended.resetOnCompletion().launchIn(userLifecycleScope)
        annotationSupported.resetOnCompletion().launchIn(userLifecycleScope)

        freeSwitchState
            .whenTrue {
                // While the FreeSwitch state is true, asks the node for the support state with a
                // 10 second timeout; a failed send becomes an error flow whose error is swallowed,
                // so no state is delivered.
                val request = try {
                    socketConnection.sendRequest<SupportState>(
                        SlowlinkEvent(1),
                        10000L
                    )
                } catch (e: Exception) {
                    errorFlow(e)
                }
                request.catch { }
            }
            .collectIn(userLifecycleScope) { state ->
                annotationSupported.value = state.supported ?: false
                // A missing suspended flag counts as suspended, while a missing supported flag
                // counts as unsupported, so an incomplete reply leaves annotation unavailable.
                annotationSuspended.value = state.suspended ?: true
            }

        content.collectIn(userLifecycleScope) {
            // True when the content is null, its stopped flag is null, or it is true, so only
            // content known to be running keeps the flags.
            if (it?.stopped != false) {
                annotationSuspended.value = false
                annotationSupported.value = false
            }
        }

        socketConnection.listenNodeMessages("sa-suspend")
            .collectIn(userLifecycleScope) { annotationSuspended.value = true }

        socketConnection.listenNodeMessages("sa-continue")
            .collectIn(userLifecycleScope) {
                annotationSuspended.value = false
            }

        socketConnection.listenNodeEvent<SharerSupportEvent>(NodeMessageFilter("sa-sharer-supports-annotation"))
            .collectIn(userLifecycleScope) {
                annotationSupported.value = it.supported ?: false
            }

        // Dispose the replaced connection and start the new one
        publisherConnection
            .resetOnCompletion()
            .onEachWithPrevious { previous, current ->
                previous?.dispose()
                // The new connection is started in the same user scope, so it stops along with the
                // other collectors.
                current?.start(userLifecycleScope)
            }
            .launchIn(userLifecycleScope)

        // Create the annotation connection when a publisher id is present
        publisherId
            .resetOnCompletion()
            .mapInto(publisherConnection) {
                // A null id yields a null connection, which the previous pipeline handles by
                // disposing the old connection.
                it?.let { id -> rtcConnectionFactory.createAnnotationOutConnection(color, id) }
            }
            .launchIn(userLifecycleScope)

        // Report connection errors, then act on the connection again once the primary share is connected
        publisherConnection
            .whenNotNull { it.errors }
            .flatMapLatest { error ->
                postError(error)
                // After posting the error, waits on the primary share's connected state instead of
                // reconnecting immediately; a newer error replaces this wait.
                mapVideoState(primaryScreenShareData) { it.isConnected() }
            }
            .onEach {
                // Reconnects whichever connection is current when the share reports connected, not
                // necessarily the one that failed.
                if (it) publisherConnection.value?.perform(PeerAction.Reconnect)
            }
            .launchIn(userLifecycleScope)
    }

    override fun onAnnotationEvent(event: AnnotationEvent) {
        // Keeping the color here means a connection created later also uses the latest color.
        if (event is ColorChangedEvent) {
            color.value = event.color
        }
        publisherConnection.value?.onAnnotationEvent(event)
    }

    override fun reset() {
        // Clearing the id removes the connection through the publisherId pipeline set up in
        // observeEvents.
        publisherId.value = null
    }

    override fun getState() = stateFlow

    override fun getConnections() = connectionsFlow

    override fun annotationSuspendedFlow(): Flow<Boolean> = annotationSuspended

    override fun annotationSupportedFlow(): Flow<Boolean> = annotationSupported
}
