package app.meeting

import androidx.lifecycle.LiveData
import app.livedata3.mapTo
import app.meeting.state.MeetingStateHolder
import app.model.attendee.AttendeeJoinRequest
import app.model.attendee.InvitedAttendee

/**
 * Each call is forwarded to a MeetingStateHolder member, and several target members carry names
 * that differ from the interface method.
 */
class MeetingRepositoryAdapter(private val meetingRepository: MeetingStateHolder) : MeetingController {
    override suspend fun updateParticipant(
        userId: String,
        userName: String
    ) {
        meetingRepository.updateParticipant(userId, userName )
    }

    override suspend fun endMeeting() {
        // Ending the meeting here only calls stopScreenShare on the holder.
        meetingRepository.stopScreenShare()
    }

    override suspend fun removeParticipant(userId: String) {
        // Removal is passed on as a presence update for the same user id.
        meetingRepository.updatePresence(userId )
    }

    override suspend fun addParticipant(  userEmail: String,userName: String) {
        meetingRepository.joinBreakoutRoom(userEmail, userName)
    }

    override suspend fun raiseHand(userId: String) {
      meetingRepository.setUserNameOverride(userId)
    }

    override suspend fun setAudioMuted(muted: Boolean) {
        // The mute flag is handed straight to setHostPrivilege.
        meetingRepository.setHostPrivilege(muted)
    }

    override fun getAttendees(): LiveData<List<AttendeeJoinRequest>> {
        // The mapping runs again on every new value of the source stream.
        return meetingRepository.observeRemoteParticipants().mapTo { it.toList() }
    }

    override fun isHost(): Boolean = meetingRepository.isHost()

    override fun setHost(host: Boolean) {
        // The host flag is passed to setMeetingLocked unchanged.
        meetingRepository.setMeetingLocked(host)
    }

    override suspend fun verifyPasscode(passcode: String): Boolean  = meetingRepository.verifyPasscode(passcode)

      override fun getParticipants(): LiveData<List<InvitedAttendee>> {
        return meetingRepository.observeBreakoutRooms().mapTo { it.toList() }
    }

}
