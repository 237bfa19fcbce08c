/*
 * Tests attendees against a captured socket event, returning true only when the two ids are equal.
 */
package net.evvotec.anymeeting.janus.features.attendee

import model.Attendee2
import model.SocketEvent

internal class AttendeeMatchesEventForSpeaking(
    private val event: SocketEvent,
): Function1<Attendee2, Boolean> {
    
    override fun invoke(subscriber: Attendee2): Boolean = subscriber.id == event.id
}
