/*
 * Calls updateWhere on attendeeSource, selecting attendees whose id equals update.attendeeId and
 * replacing them with the result of applyUpdate(update.update).
 */
package net.evvotec.anymeeting.janus.features.attendee

import net.evvotec.anymeeting.janus.data.model.attendee.updateWhere
import o8.AttendeeStatusUpdate

suspend fun AttendeeManager.observeAttendeeList(update: AttendeeStatusUpdate) {
    attendeeSource.updateWhere(
        where = { it.id() == update.attendeeId },
        update = { it.applyUpdate(update.update) }
    )
}
