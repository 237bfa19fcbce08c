/*
 * Keeps the pending join requests in one StateFlow and the waiting-room message in another.
 * onParticipantEvent starts the signaling listeners that feed both. Each suspend action sends a
 * request over signaling, waits for it to finish, then removes the handled requests from the
 * state. observeJoinRequests and observeTitle give the two states to readers.
 */
package attendee2

import app.annotation.messages.MeetingAdminMessage
import app.annotation.messages.MeetingStateMessage
import app.annotation.messages.SignalingMessage
import app.call.participants.ParticipantListener
import app.util.launchIn
import attendee.AttendeeJoinRequest
import attendee.ImmutableSet
import janus.event.JoinMessage
import janus.model.meeting.MeetingLocked
import janus.socket.NamedEventFilter
import janus.socket.SocketConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import net.evvotec.logger.LoggerFactory

/**
 * The join requests of a locked meeting: the host sees them arrive, accepts or declines them, and
 * can send a message to the attendees waiting to join.
 */
class JoinRequestsManager(private val signaling: SocketConnection) : SettingsProvider {

    internal val logger = LoggerFactory.createLogger("JoinRequestsManager", "Meeting connection")

    /**
     * Starts as an empty ImmutableSet; a single action removes one request, and the bulk actions
     * reset the set to empty.
     */
    internal val joinRequestsState = MutableStateFlow(ImmutableSet<AttendeeJoinRequest>())

    /**
     * null means there is no message; events set it, and resetJoinRequests and clearSpeakers clear
     * it.
     */
    private val waitingRoomMessage = MutableStateFlow<String?>(null)

    override fun onParticipantEvent(scope: CoroutineScope) {
        // Each event name gets its own listener started in scope; the helpers are built with this,
        // so they act on this manager's state.
        signaling.listenNodeEvent<AttendeeJoinRequest>(NamedEventFilter("join-request"))
            .launchIn(scope, JoinRequestsStateUpdater(this)::invoke)
        // Another host answered a request: it leaves this host's list too.
        signaling.listenNodeEvent<AttendeeJoinRequest?>(NamedEventFilter("join-request-accepted"))
            .filterNotNull().launchIn(scope, JoinRequestsStateSaver(this)::invoke)
        // A waiting attendee gets this event without a request (SocketConnectionImpl closes on it).
        signaling.listenNodeEvent<AttendeeJoinRequest?>(NamedEventFilter("join-request-declined"))
            .filterNotNull().launchIn(scope, JoinRequestsStateSaver(this)::invoke)
        signaling.listenNodeEvent<MeetingLocked>(NamedEventFilter("set-meeting-locked"))
            .launchIn(scope, JoinRequestsObserver(this)::invoke)
        // Messages pass through WaitingRoomFlowFilter and WaitingRoomTextMapper, and each result
        // becomes the current waiting-room message.
        WaitingRoomFlowFilter(signaling.listenNodeEvent<JoinMessage>(NamedEventFilter("message-to-waiting-room")))
            .map(WaitingRoomTextMapper)
            .launchIn(scope) { waitingRoomMessage.value = it }
    }

    override fun onParticipantsChanged(participants: List<ParticipantListener>) = Unit

    /** A new request supersedes the host's last message to the waiting room. */
    internal fun resetJoinRequests() {
        waitingRoomMessage.value = null
    }

    /**
     * Readers get each state's list as a Set, with a new value whenever the state changes.
     */
    override fun observeJoinRequests(): Flow<Set<AttendeeJoinRequest>> = joinRequestsState.map { it.list }

    /**
     * Matches on both id and email; with no match it builds a request from just those two fields,
     * so the message can still be sent.
     */
    private fun findRequest(id: String, email: String): AttendeeJoinRequest =
        joinRequestsState.value.list.firstOrNull { it.id == id && it.email == email }
            ?: AttendeeJoinRequest(id = id, email = email)

    override suspend fun joinBreakoutRoom(id: String, email: String) {
        val request = findRequest(id, email)
        // collect runs the send to completion first; if the send throws, update is never reached
        // and the request stays listed.
        signaling.sendRequestWithoutResponse(MeetingAdminMessage(request)).collect()
        joinRequestsState.update { it.without(request) }
    }

    override suspend fun updateParticipant(id: String, email: String) {
        val request = findRequest(id, email)
        signaling.sendRequestWithoutResponse(SignalingMessage(request)).collect()
        joinRequestsState.update { it.without(request) }
    }

    override suspend fun stopScreenShare() {
        // The list is read before sending, and the state is emptied only after the send finishes.
        val requests = joinRequestsState.value.list
        signaling.sendRequestWithoutResponse(MeetingStateMessage(requests)).collect()
        joinRequestsState.value = ImmutableSet()
    }

    override suspend fun setHostPrivilege(forbid: Boolean) {
        val requests = joinRequestsState.value.list
        signaling.sendRequestWithoutResponse(MeetingAdminMessage(requests)).collect()
        // The second message goes out only when forbid is true, and only after the first send has
        // succeeded.
        if (forbid) signaling.sendRequestWithoutResponse(MeetingStateMessage(4)).collect()
        joinRequestsState.value = ImmutableSet()
    }

    /**
     * Any exception from the send is logged and turned into false; the join-request state is not
     * touched either way.
     */
    override suspend fun verifyPasscode(message: String): Boolean = try {
        signaling.sendRequestWithoutResponse(MeetingAdminMessage(message, 5)).collect()
        true
    } catch (e: Exception) {
        logger.e("message to the waiting room not sent", e)
        false
    }

    override fun observeTitle(): Flow<String?> = waitingRoomMessage

    override fun clearSpeakers() {
        waitingRoomMessage.value = null
    }
}
