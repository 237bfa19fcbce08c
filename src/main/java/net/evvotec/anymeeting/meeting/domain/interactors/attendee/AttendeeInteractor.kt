/*
 * Implements the attendee use case by forwarding every call straight to MeetingRepository. It
 * holds no state of its own and adds no logic beyond converting the two LiveData streams to lists.
 * Suspend methods stay suspend, so they run in the caller's coroutine. setJoinRequestsEnabled, the
 * two getters and isHost are plain, non-suspending calls.
 */
package net.evvotec.anymeeting.meeting.domain.interactors.attendee

import androidx.lifecycle.LiveData
import net.evvotec.anymeeting.extensions.livedata.map2
import usecases.AttendeeUseCase
import attendees.InvitedAttendee
import attendees.JoinRequest
import repository.MeetingRepository

class AttendeeInteractor(private val meetingRepository: MeetingRepository) : AttendeeUseCase {
    override suspend fun inviteAttendee(attendeeId: String) {
        meetingRepository.inviteAttendee(attendeeId)
    }

    override suspend fun setWaitingRoomEnabled(isEnabled: Boolean) {
        meetingRepository.setWaitingRoomEnabled(isEnabled)
    }

    override suspend fun inviteAttendeeByEmail(email: String, name: String) {
        meetingRepository.inviteAttendeeByEmail(email, name)
    }

    override suspend fun renameAttendee(id: String, name: String) {
        meetingRepository.renameAttendee(id, name)
    }

    override suspend fun loadAttendees() {
        meetingRepository.loadAttendees()
    }

    override suspend fun removeAttendee(attendeeId: String) {
        meetingRepository.removeAttendee(attendeeId)
    }

    override suspend fun hasPendingRequest(id: String): Boolean =
        meetingRepository.hasPendingRequest(id)

    override fun setJoinRequestsEnabled(isEnabled: Boolean) =
        meetingRepository.setJoinRequestsEnabled(isEnabled)

    /**
     * map2 runs toList() on each value the repository emits, so observers always receive a List.
     */
    override fun getInvitedAttendees(): LiveData<List<InvitedAttendee>> =
        meetingRepository.getInvitedAttendees().map2 { it.toList() }

    /**
     * Join requests go through the same toList() conversion as invited attendees.
     */
    override fun getAttendeeJoinRequests(): LiveData<List<JoinRequest>> =
        meetingRepository.getAttendeeJoinRequests().map2 { it.toList() }

    override fun isHost(): Boolean = meetingRepository.isHost()
}
