/*
 * Drives a meeting over a socket connection. Joining creates a fresh coroutine scope, starts every
 * event handler observing in it, adds a watcher that quits when the meeting closes, and opens the
 * connection. The public state flow merges the connection and meeting states into one
 * MeetingState, while the error and reason flows pass straight through from the socket. Handlers
 * are wired to each other once, at construction, before any join. Quitting sends optional
 * notifications, resets socket messages and cancels the scope, so a later join starts clean.
 */
package net.evvotec.anymeeting.janus.features.meeting

import messages.QuitMeetingMessage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import control.MeetingController
import session.CloseSessionMessage
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.connection.ConnectionState
import net.evvotec.anymeeting.janus.data.model.connection.MeetingState
import net.evvotec.anymeeting.janus.data.model.errors.EndingMeetingReason
import net.evvotec.anymeeting.janus.data.model.errors.MeetingError
import net.evvotec.anymeeting.janus.data.model.errors.RequestError
import net.evvotec.anymeeting.janus.util.launchIn
import join.MeetingJoinParams
import components.IComponent

class MeetingManager(
    private val dispatcher: CoroutineDispatcher,
    private val socketConnection: SocketConnection,
    private val eventHandlers: List<IComponent>,
) : MeetingController {

    /**
     * Holds the scope of the current join. Null means no meeting is active, and then quitMeeting
     * only clears it.
     */
    private var job: CoroutineScope? = null

    override val conferenceState: Flow<MeetingState> = socketConnection.combinedState
        .combine(socketConnection.meetingState) { connectionState, meetingState ->
            // ERROR state is handled by ConnectionState and MeetingState, so check both
            when {
                // Terminal meeting states win over the connection state. For example, ENDING with
                // a STARTED connection yields ENDING.
                meetingState in listOf(
                    MeetingState.ENDING,
                    MeetingState.ERROR,
                    MeetingState.CLOSED
                ) -> {
                    // If MeetingState reported ending reason use it
                    meetingState
                }
                connectionState != ConnectionState.STARTED -> when (connectionState) {
                    ConnectionState.IDLE -> MeetingState.UNKNOWN
                    ConnectionState.DISCONNECTED -> MeetingState.CLOSED
                    ConnectionState.ERROR -> MeetingState.ERROR
                    else -> MeetingState.INITIALIZING
                }
                // When the connection is STARTED but the meeting is not yet RUNNING, the state is
                // still INITIALIZING.
                meetingState != MeetingState.RUNNING -> {
                    MeetingState.INITIALIZING
                }
                else -> MeetingState.RUNNING
            }
        }

    override val requestErrors: Flow<RequestError> = socketConnection.requestErrors
    override val endingReasons: Flow<EndingMeetingReason> = socketConnection.endingReasons
    override val meetingErrors: Flow<MeetingError> = socketConnection.meetingErrors

    init {
        eventHandlers.forEach { handler ->
            handler.initDependencies(eventHandlers)
        }
    }

    override fun joinMeeting(params: MeetingJoinParams) {
        // cancel the previous scope if there's any active
        job?.cancel()

        // Create a new coroutine scope to be used in the eventHandlers
        val scope = CoroutineScope(dispatcher)
        eventHandlers.forEach {
            it.startObserving(scope)
        }
        socketConnection.meetingState.launchIn(scope) { state ->
            if (state == MeetingState.CLOSED) {
                // The meeting is already closed, so the server is not notified. This call cancels
                // the very scope that runs this watcher.
                quitMeeting(notifyServer = false)
            }
        }
        scope.launch { socketConnection.connect(params) }

        job = scope
    }

    override fun quitMeeting(notifyServer: Boolean) {
        // Close messages are sent only while a join is active, so repeated quits send nothing.
        job?.let {
            if (notifyServer) {
                socketConnection.send(QuitMeetingMessage(8))
            }
            socketConnection.sessionConfig?.sessionId()?.let {
                socketConnection.send(CloseSessionMessage(it))
            }
            socketConnection.resetMessages()
            it.cancel()
        }
        job = null
    }
}
