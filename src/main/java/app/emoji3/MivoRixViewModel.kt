/*
 * Links meeting reactions and raised hands to a socket connection. onParticipantEvent launches
 * collectors that feed socket events and media-flow values into the state flows below, and the
 * setter-style methods send outgoing messages through service.dispatchMessage. The
 * MeetingController methods expose these flows under other names; for example, isLoading returns
 * handRaised. onParticipantsChanged must run before onParticipantEvent, because sessionStarted is
 * lateinit and is read there.
 */
package app.emoji3

import app.call.participants.ParticipantListener
import app.emoji2.AttendeeEmoji
import app.annotation.messages.SignalingMessage
import app.util.emitNotNullTo
import app.util.launchIn
import app.util.resetToCurrentValue
import app.util.whenTrue
import norsatia.MessageEmoji as EmojiReactionMessage
import norsatia.MessageLowerHand as LowerHandMessage
import janus.socket.NamedEventFilter
import janus.socket.SocketConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import media.IMediaManager

class MivoRixViewModel(internal val service: SocketConnection) : MeetingController {

    /*Raised Hand*/

    val attendeeIds: MutableStateFlow<List<Long>> = MutableStateFlow(listOf())

    /*Emoji Reaction*/

    private val reactionEvents = MutableSharedFlow<AttendeeEmoji?>()

    val reactionsEnabled = MutableStateFlow(false)

    /*Raised hand*/
    val handRaised = MutableStateFlow(false)

    /**
     * Set from the first media participant. Replacing it later does not affect a collector already
     * launched on the old flow.
     */
    private lateinit var sessionStarted: Flow<Boolean>

    override fun isEnabled(): Flow<Boolean> = reactionsEnabled

    override fun getRecordings(): Flow<List<Long>> = attendeeIds

    override fun isLoading(): Flow<Boolean> = handRaised

    /**
     * reactionEvents has no replay or buffer, so a reaction emitted while nothing collects this
     * flow is dropped.
     */
    override fun getState(): Flow<AttendeeEmoji?> = reactionEvents

    override fun onParticipantEvent(scope: CoroutineScope) {
        EmojiReactionFlow(service.mediaFlow)
            .launchIn(scope, ObserveEmojiValueSetter(this)::invoke)

        flow(ListenNodeEventBooleanCoroutine(service, NamedEventFilter("meetingReactionsOn-updated")))
            .launchIn(scope, ObserveEmojiFlagSetter(this)::invoke)

        // EmojiReactionMapper maps each message, and emitNotNullTo passes the result into
        // reactionEvents.
        flow(ListenNodeEventMessageCoroutine(service, NamedEventFilter("attendee-partial-property")))
            .emitNotNullTo(reactionEvents, { EmojiReactionMapper(it).map() })
            .launchIn(scope)

        attendeeIds.resetToCurrentValue()
            .launchIn(scope)

        RaiseHandFlow(service.mediaFlow)
            .launchIn(scope, ObserveRaiseHandValueSetter(this)::invoke)

        // The raised-hand provider runs each time the session flow emits true.
        sessionStarted.whenTrue { RaiseHandFlowProvider(this)() }
            .launchIn(scope)

        flow(ListenNodeEventReactionCoroutine(service, NamedEventFilter("raised-hands-updated")))
            .launchIn(scope) { RaiseHandListSetter(it, this)() }
    }

    override fun onParticipantsChanged(participants: List<ParticipantListener>) {
        val mediaParticipant = participants.firstOrNull { it is IMediaManager } as IMediaManager
        sessionStarted = mediaParticipant.sessionStarted
    }

    /**
     * The id is sent as given, null included.
     */
    override fun setSelectedId(id: Long?) {
        service.dispatchMessage(LowerHandMessage(id))
    }

    override fun clear() {
        service.dispatchMessage(SignalingMessage(7))
    }

    override fun setTitle(reaction: String) {
        // send reaction
        service.dispatchMessage(EmojiReactionMessage(reaction))
    }

}
