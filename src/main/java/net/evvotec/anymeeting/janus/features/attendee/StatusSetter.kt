/*
 * Setter that copies the status from a status update onto an attendee in place.
 */
package net.evvotec.anymeeting.janus.features.attendee

import model.Attendee
import model.AttendeeStatusUpdate

internal class StatusSetter(private val update: AttendeeStatusUpdate) : (Attendee) -> Unit {

    override fun invoke(attendee: Attendee) {
        attendee.status = update.status
    }

}
