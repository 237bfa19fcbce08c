/*
 * Returns the first attendee whose isCurrentUser is true, or null if none is.
 */
package meeting.config

import app.model.attendee.Attendee

object FirstActiveParticipantFinder : (Collection<Attendee>) -> Attendee? {
    override fun invoke(list: Collection<Attendee>): Attendee? {
        return list.find { stream -> stream.isCurrentUser }
    }
}
