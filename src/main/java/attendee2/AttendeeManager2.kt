/*
 * Declares the attendee manager's surface: flows of present and invited attendee sets, shared
 * streams of attendee notifications and mute states, and suspend actions addressed by attendee id.
 * Extending ParticipantListener places implementations among the listeners started for participant
 * events.
 */
package attendee2

import app.call.participants.ParticipantListener
import attendee.Attendant
import attendee.AttendeeNotification
import attendee.InvitedAttendee
import attendee.MuteState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow

/**
 * The attendee manager as the other meeting managers see it (IAttendeeManager). AttendeeManager
 * implements it; MeetingManager starts it through ParticipantListener.
 */
interface AttendeeManager2 : ParticipantListener {
    val attendeeSets: Flow<Set<Attendant>>
    val invitedAttendeeSets: Flow<Set<InvitedAttendee>>
    val attendeeUpdatesFlow: SharedFlow<AttendeeNotification>
    val attendeePropertyFlow: SharedFlow<MuteState>

    fun observeAttendees(): Flow<Set<Attendant>>

    suspend fun clearClones()
    suspend fun updateAttendee(attendeeId: String)
    suspend fun muteAttendee(attendeeId: String)
}
