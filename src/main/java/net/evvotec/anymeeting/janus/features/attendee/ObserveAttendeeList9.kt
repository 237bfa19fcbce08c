/*
 * Calls updateWhere on attendeeSource for an AttendeeChange, selecting attendees whose id equals
 * update.id() and applying update.update() to them.
 */
package net.evvotec.anymeeting.janus.features.attendee

import net.evvotec.anymeeting.janus.data.model.attendee.updateWhere
import o8.AttendeeChange

suspend fun AttendeeManager.observeAttendeeList(update: AttendeeChange) {
    attendeeSource.updateWhere(
        where = { it.id() == update.id() },
        update = { it.applyUpdate(update.update()) }
    )
}
