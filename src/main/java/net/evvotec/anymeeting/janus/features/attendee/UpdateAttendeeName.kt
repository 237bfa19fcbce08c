/*
 * Renames attendees whose id equals the update's id, using updateWhere with an inline matcher and
 * a setter that assigns the new name.
 */
package net.evvotec.anymeeting.janus.features.attendee

import net.evvotec.anymeeting.janus.data.model.attendee.updateWhere
import model.AttendeeNameUpdate

internal suspend inline fun AttendeeManager.updateAttendeeName(update: AttendeeNameUpdate) =
    attendeeSource.updateWhere(
        matcher = { attendee -> attendee.id == update.id },
        setter = { attendee -> attendee.name = update.name }
    )
