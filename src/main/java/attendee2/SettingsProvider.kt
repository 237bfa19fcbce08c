package attendee2

import app.call.participants.ParticipantListener
import attendee.AttendeeJoinRequest
import kotlinx.coroutines.flow.Flow

/**
 * The join-requests manager as the meeting graph hands it on (MeetingComponentImpl binds
 * JoinRequestsManager to it through ConnectivityFactory id 2; the meeting state holder reads it).
 * As a meeting manager it is one of the ParticipantListeners MeetingManager starts.
 * The members carry the names the state holder (MeetingRepository) calls them by.
 */
interface SettingsProvider : ParticipantListener {
    /** The pending join requests. */
    fun observeJoinRequests(): Flow<Set<AttendeeJoinRequest>>

    /** Accepts the join request of this attendee id and email. */
    suspend fun joinBreakoutRoom(id: String, email: String)

    /** Declines the join request of this attendee id and email. */
    suspend fun updateParticipant(id: String, email: String)

    /** Accepts every pending join request. */
    suspend fun stopScreenShare()

    /** Declines every pending join request; with forbid, further join requests are turned off. */
    suspend fun setHostPrivilege(forbid: Boolean)

    /** Sends a message to the attendees waiting to join; false when it could not be sent. */
    suspend fun verifyPasscode(message: String): Boolean

    /** The host's last message to the waiting room, as a waiting attendee sees it. */
    fun observeTitle(): Flow<String?>

    /** Forgets the waiting room message. */
    fun clearSpeakers()
}
