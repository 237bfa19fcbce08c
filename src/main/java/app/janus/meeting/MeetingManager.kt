/*
 * Runs one meeting session over a socket connection. joinMeeting opens a fresh coroutine scope,
 * hands it to every participant listener, starts the session and watches for closure. quitMeeting
 * optionally notifies the server, resets outgoing messaging and cancels that scope. The public
 * state flows are either derived from the connection's flows or passed straight through. Only one
 * scope is active at a time, and it is held in currentJob.
 */
package app.janus.meeting

import app.annotation.messages.MeetingStateMessage
import app.call.media.NodeConnectionInfo
import app.call.participants.ParticipantListener
import app.janus.connection.ConnectionState
import app.janus.connection.MeetingState
import app.util.launchIn
import connection.AuthenticateCommand
import errors.LeaveReason
import errors.MeetingException
import errors.RequestException2
import janus.socket.SocketConnection
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class MeetingManager(
    private val scope: CoroutineDispatcher,
    private val connection: SocketConnection,
    private val listeners: List<ParticipantListener>
) : SessionManager {

    /**
     * Holds the active meeting scope; it is null before any join and after quitMeeting.
     */
    private var currentJob: CoroutineScope? = null

    /**
     * Terminal meeting states take priority, then any socket state other than STARTED, then any
     * meeting state other than RUNNING. For example, socket DISCONNECTED with meeting RUNNING
     * gives CLOSED, and socket STARTED with meeting RUNNING gives RUNNING.
     */
    override val conferenceState: Flow<MeetingState> = combine(
        connection.combinedState,
        connection.connectionState
    ) { socketState, meetingState ->

        return@combine when {
            meetingState in listOf(
                MeetingState.ENDING, MeetingState.ERROR, MeetingState.CLOSED
            ) -> {
                meetingState
            }
            socketState != ConnectionState.STARTED -> {
                when (socketState) {
                    ConnectionState.IDLE -> MeetingState.UNKNOWN
                    ConnectionState.DISCONNECTED -> MeetingState.CLOSED
                    ConnectionState.ERROR -> MeetingState.ERROR
                    else -> MeetingState.INITIALIZING
                }
            }
            meetingState != MeetingState.RUNNING -> {
                MeetingState.INITIALIZING
            }
            else -> {
                MeetingState.RUNNING
            }
        }
    }

    override val peerState: Flow<MeetingException> =
        connection.notificationEvents

    override val roomState: Flow<LeaveReason?> =
        connection.responseEvents

    override val mediaState: Flow<RequestException2> =
        connection.errorEvents

    init {
        // Each listener receives the whole list, itself included.
        listeners.forEach {
            it.onParticipantsChanged(listeners)
        }
    }

    override fun joinMeeting(connectionInfo: NodeConnectionInfo) {
        // Cancelling the previous scope first stops its collectors and session work before the new
        // join starts.
        currentJob?.let {
            it.cancel()
        }

        val updateScope = CoroutineScope(scope)

        listeners.forEach {
            it.onParticipantEvent(updateScope)
        }

        connection.connectionState
            .launchIn(updateScope) {
                // quitMeeting cancels updateScope, which also ends this collector.
                if (it == MeetingState.CLOSED) {
                    quitMeeting(false)
                }
            }

        updateScope.launch {
            connection.handleSession(connectionInfo)
        }

        currentJob = updateScope
    }

    override fun quitMeeting(notifyServer: Boolean) {
        // Without an active scope nothing is sent or reset, so a second call only clears the
        // field.
        currentJob?.let { meetingScope ->
            if (notifyServer) {
                connection.dispatchMessage(
                    MeetingStateMessage(8)
                )
            }

            connection.getCurrentSession()?.also {
                connection.dispatchMessage(
                    AuthenticateCommand(it.attendantId)
                )
            }

            // Resetting socket outgoing messaging.
            connection.resetOutgoing()

            meetingScope.cancel()
        }

        currentJob = null
    }
}
