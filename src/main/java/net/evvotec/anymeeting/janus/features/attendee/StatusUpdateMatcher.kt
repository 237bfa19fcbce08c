/*
 * Predicate that matches the attendee whose id equals the status update's id.
 */
package net.evvotec.anymeeting.janus.features.attendee

import model.Attendee
import model.AttendeeStatusUpdate

internal class StatusUpdateMatcher(private val update: AttendeeStatusUpdate) : (Attendee) -> Boolean {

    override fun invoke(attendee: Attendee) = attendee.id == update.id

}
