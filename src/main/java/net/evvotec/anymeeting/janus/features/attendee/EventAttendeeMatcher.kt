/*
 * Predicate that picks the attendee whose id equals the event's attendee id.
 */
package net.evvotec.anymeeting.janus.features.attendee

import model.Attendee
import model.SocketEvent

internal class EventAttendeeMatcher(private val event: SocketEvent) : (Attendee) -> Boolean {

    override fun invoke(potentialUser: Attendee) = potentialUser.id == event.attendeeId

}
