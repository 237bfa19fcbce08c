package attendee2

import attendee.MuteState
import kotlinx.coroutines.flow.first

/**
 * Sets the notification's email from the attendee whose id matches the updated attendee, then
 * emits only mutes requested by another attendee or mute-all.
 */
suspend fun AttendeeManager.updateActiveTalker(muteState: MuteState) {
    val target = muteState.updatedAttendee
    // copy the e-mail of the matching attendee onto the notification
    val sets = attendeeSets.first()
    // A null target or no match leaves email null.
    val updatedAttendee = sets.firstOrNull { it.attendeeId == target?.id }
    muteState.email = updatedAttendee?.email
    if ((muteState.action == "mute"
                && muteState.requester.id != target?.id)
        || muteState.action == "muteAll") {

        // forward mutes requested by someone else, and mute-all
        attendeePropertyUpdates.emit(muteState)
    }
}
