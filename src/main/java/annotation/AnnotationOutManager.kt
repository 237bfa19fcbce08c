/*
 * Manages the outgoing annotation connection for a screen share. It keeps the current connection,
 * the requested attendee id and the drawing color in state flows, and exposes them as state,
 * participant and flag streams. onParticipantsChanged must run before onParticipantEvent, because
 * it assigns the lateinit source flows that the collectors read. A request sets startTime, and a
 * collector turns each startTime value into currentAnnotation. Request errors clear startTime
 * again.
 */
package annotation

import annotation2.AnnotationEvent
import annotation2.ColorEvent
import attendee.Content
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.call.config.VideoConnectionInfo
import errors.RequestException2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import media.IMediaManager
import app.call.participants.ParticipantListener
import app.janus.peer.PeerConnectionAnnotationOut
import app.media.peer.RtcConnectionFactory
import screenshare.ParticipantStateSource as IScreenshareInManager
import janus.socket.NamedEventFilter
import janus.socket.SocketConnection
import app.util.emitToTransformed
import app.util.launchIn
import app.util.onChange
import app.util.resetToCurrentValue
import app.util.whenTrue
import annotation2.AnnotationSupportsState
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer

class AnnotationOutManager(internal val sharer: SocketConnection, internal val repository: RtcConnectionFactory) :
    CallActions {

    private lateinit var content: Flow<Content?>
    internal lateinit var primaryScreenShareData: Flow<VideoConnectionInfo?>

    private lateinit var freeSwitchState: Flow<Boolean>

    /**
     * Holds at most one outgoing connection. While it is null, getState reports DISPOSED and
     * annotations is an empty list.
     */
    internal val currentAnnotation = MutableStateFlow<PeerConnectionAnnotationOut?>(null)
    /**
     * Holds the attendeeId read in requestAnnotationConnection. It is null when no connection is
     * requested, or after an error or endCall.
     */
    private val startTime = MutableStateFlow<Long?>(null)
    /**
     * Starts as "#F00" and is overwritten by requests and by ColorEvents.
     */
    internal val color = MutableStateFlow("#F00")

    private val annotations = currentAnnotation.map { listOfNotNull(it) }


    /**
     * flatMapLatest drops the previous connection's states whenever currentAnnotation changes; a
     * null connection yields a single DISPOSED.
     */
    override fun getState(): Flow<RtcPeerState> =
        currentAnnotation.flatMapLatest { it?.stateFlow ?: flowOf(RtcPeerState.DISPOSED) }

    private val continueAllowed = MutableStateFlow(false)
    private val suspendAllowed = MutableStateFlow(false)


    override fun onParticipantEvent(coroutineScope: CoroutineScope) {

        continueAllowed.resetToCurrentValue().launchIn(coroutineScope)
        suspendAllowed.resetToCurrentValue().launchIn(coroutineScope)

        freeSwitchState
            .whenTrue(AnnotationEventFlowProvider(this))
            .launchIn(coroutineScope, ObserveEventsStateSync(this)::handle)

        content.launchIn(coroutineScope, ObserveEventsResetHandler(this)::handle)

        sharer.observeTopic("sa-suspend")
            .launchIn(coroutineScope, ObserveEventsEnableHandler(this)::handle)

        sharer.observeTopic("sa-continue")
            .launchIn(coroutineScope, ObserveEventsDisableHandler(this)::handle)

        // Listens for the sharer announcing whether it supports annotation
        val supportsAnnotationFilter = NamedEventFilter("sa-sharer-supports-annotation")
        // The events matching the filter are emitted from inside the builder for as long as it runs.
        flow {
            emitAll(sharer.listenNodeEvent(
                serializer<AnnotationSupportsState>(),
                supportsAnnotationFilter
            ))

        }.launchIn(coroutineScope, ObserveEventsOutHandler(this)::handle)

        currentAnnotation
            .resetToCurrentValue()
            .onChange(PublisherConnectionCollector(coroutineScope)::handle)
            .launchIn(coroutineScope)

        // Each new startTime is passed through PublisherConnectionLookup and the result is written
        // into currentAnnotation, so requests and endCall drive which connection exists.
        startTime
            .resetToCurrentValue()
            .emitToTransformed(currentAnnotation, PublisherConnectionLookup(this)::lookup)
            .launchIn(coroutineScope)

    }

    internal suspend fun postError(exception: Throwable) {
        // Only RequestException2 is forwarded to sharer.errorEvents and clears the pending
        // request; any other throwable is ignored here.
        if (exception is RequestException2) {
            sharer.errorEvents.emit(exception)
            startTime.value = null
        }
    }

    override suspend fun requestAnnotationConnection(id: String) {
        // The id argument is stored as the color value.
        color.value = id
        // Only the first emitted value is used, so a null active speaker at call time fails the
        // request even if one appears later.
        startTime.value = primaryScreenShareData.first()?.attendeeId
        if (startTime.value == null) {
            // Code 6 goes to postError, which also resets startTime, and is then thrown to the
            // caller.
            RequestException2(6).also {
                postError(it)
                throw it
            }
        }
    }

    override fun updateState(action: AnnotationEvent) {

        // The local color is updated before forwarding; with no current connection the event goes
        // no further.
        if (action is ColorEvent)
            color.value = action.updatedColor

        currentAnnotation.value?.sendAnnotationEvent(action)
    }

    override fun onParticipantsChanged(list: List<ParticipantListener>) {
        // A null result cast to the non-null type fails, so the list must contain an
        // IScreenshareInManager and an IMediaManager.
        val stateSource = list.firstOrNull { it is IScreenshareInManager } as IScreenshareInManager
        content = stateSource.observeParticipantsSnapshot()
        primaryScreenShareData = stateSource.observeActiveSpeaker()

        val mediaManager = list.firstOrNull { it is IMediaManager } as IMediaManager
        freeSwitchState = mediaManager.freeSwitchState

    }

    /**
     * Muted maps to suspendAllowed and screen share maps to continueAllowed.
     */
    override fun observeMuted(): Flow<Boolean> = suspendAllowed
    override fun observeScreenShare(): Flow<Boolean> = continueAllowed

    fun getSuspendAllowedState() = suspendAllowed
    fun getContinueAllowedState() = continueAllowed

    override fun observeParticipants(): Flow<List<PeerConnectionAnnotationOut?>> = annotations
    /**
     * Clearing startTime lets the startTime collector update currentAnnotation.
     */
    override fun endCall() {
        startTime.value =
            null
    }
}
