/*
 * Predicate that matches an invited attendee whose id equals the reference's id.
 */
package net.evvotec.anymeeting.janus.features.attendee

import o8.InvitedAttendee
import o8.InvitedAttendeeRef

class InvitedAttendeeMatch(private val ref: InvitedAttendeeRef) : (InvitedAttendee) -> Boolean {
    override operator fun invoke(attendee: InvitedAttendee) = ref.id() == attendee.id()
}
