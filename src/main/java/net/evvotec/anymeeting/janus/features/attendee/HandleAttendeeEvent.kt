/*
 * Stamps an attendee event with its sender's name, looked up in the latest attendee set, then
 * forwards only some events to attendeeUpdateFlow.
 */
package net.evvotec.anymeeting.janus.features.attendee

import kotlinx.coroutines.flow.first
import o8.AttendeeEvent

internal suspend fun AttendeeManager.handleAttendeeEvent(event: AttendeeEvent) {
    val emittingAttendee = event.sender()
    val sender = attendeeSetFlow()
        .first()
        .firstOrNull { it.id() == emittingAttendee?.id() }
    event.setAttendee(sender?.name())
    // && binds before ||, so muteAll always passes, and mute passes only when its target is
    // someone other than the sender.
    if (event.type() == "mute" && event.target().id() != emittingAttendee
            ?.id() || event.type() == "muteAll"
    ) {
        attendeeUpdateFlow.emit(event)
    }
}
