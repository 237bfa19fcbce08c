/*
 * An interface of four meeting streams plus a join and a quit call; it holds no state of its own.
 */
package app.janus.meeting

import app.call.media.NodeConnectionInfo
import app.janus.connection.MeetingState
import errors.LeaveReason
import errors.MeetingException
import errors.RequestException2
import kotlinx.coroutines.flow.Flow

/**
 * The meeting session as the meeting graph hands it on: its state and event streams, joining
 * with a node connection and quitting (MeetingManager is the one implementation).
 */
interface SessionManager {
    val conferenceState: Flow<MeetingState>
    val peerState: Flow<MeetingException>
    /**
     * The leave reason is nullable, so this stream may emit null.
     */
    val roomState: Flow<LeaveReason?>
    val mediaState: Flow<RequestException2>

    fun joinMeeting(connectionInfo: NodeConnectionInfo)

    fun quitMeeting(notifyServer: Boolean)
}
