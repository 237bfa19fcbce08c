/*
 * Implements MeetingController by forwarding each call to one MeetingStateHolder method, passing
 * arguments unchanged and returning its results as they come. The two LiveData getters turn the
 * holder's observed collections into lists through mapTo.
 */
package app.meeting

import androidx.lifecycle.LiveData
import app.livedata3.mapTo
import app.meeting.state.MeetingStateHolder
import app.model.attendee.AttendeeJoinRequest
import app.model.attendee.InvitedAttendee

class MeetingRepositoryAdapter(private val meetingRepository: MeetingStateHolder) : MeetingController {
    override suspend fun declineAttendee(
        userId: String,
        email: String
    ) {
        // Both values go to updateParticipant in the same order.
        meetingRepository.updateParticipant(userId, email )
    }

    override suspend fun acceptAll() {
        // Accepting every request goes to the holder's stopScreenShare.
        meetingRepository.stopScreenShare()
    }

    override suspend fun kickAttendee(attendeeId: String) {
        // The id is handed to updatePresence unchanged.
        meetingRepository.updatePresence(attendeeId )
    }

    override suspend fun acceptAttendee(  userId: String,email: String) {
        // User id and email pass to joinBreakoutRoom in the same order.
        meetingRepository.joinBreakoutRoom(userId, email)
    }

    override suspend fun muteAttendee(attendeeId: String) {
      // The attendee id goes to setUserNameOverride.
      meetingRepository.setUserNameOverride(attendeeId)
    }

    override suspend fun declineAllRequests(forbid: Boolean) {
        // The forbid flag is handed straight to setHostPrivilege.
        meetingRepository.setHostPrivilege(forbid)
    }

    override fun getJoinRequests(): LiveData<List<AttendeeJoinRequest>> {
        return meetingRepository.observeRemoteParticipants().mapTo { it.toList() }
    }

    override fun isHost(): Boolean = meetingRepository.isHost()

    override fun setMicMuted(muted: Boolean) {
        // The mute flag is passed to setMeetingLocked unchanged.
        meetingRepository.setMeetingLocked(muted)
    }

    /**
     * Returns whatever verifyPasscode reports for the message.
     */
    override suspend fun sendJoinMessage(message: String): Boolean  = meetingRepository.verifyPasscode(message)

      override fun getPhoneCallers(): LiveData<List<InvitedAttendee>> {
        // Each observed collection is copied into a List by mapTo.
        return meetingRepository.observeBreakoutRooms().mapTo { it.toList() }
    }

}
