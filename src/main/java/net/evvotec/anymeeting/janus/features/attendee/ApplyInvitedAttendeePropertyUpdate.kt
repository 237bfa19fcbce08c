/*
 * Applies one property change to an invited attendee in the manager's invited-attendee source. The
 * update's type picks the setter, and its value is passed through unchanged.
 */
package net.evvotec.anymeeting.janus.features.attendee

import net.evvotec.anymeeting.janus.data.model.attendee.InvitedAttendeePropertyType
import net.evvotec.anymeeting.janus.data.model.attendee.updateWhere
import attendee.AttendeePropertyUpdate

internal fun AttendeeManager.applyInvitedAttendeePropertyUpdate(update: AttendeePropertyUpdate) {
    when (update.type) {
        InvitedAttendeePropertyType.IMAGE_URL -> {
            // Every branch selects attendees whose id equals update.id. Property types other than
            // these three reach the else branch and are ignored.
            invitedAttendeeSource.updateWhere({ it.id == update.id }) {
                it.setImageUrl(update.value)
            }
        }

        InvitedAttendeePropertyType.NAME -> {
            invitedAttendeeSource.updateWhere({ it.id == update.id }) {
                it.setName(update.value)
            }
        }

        InvitedAttendeePropertyType.RESPONSE_STATUS -> {
            invitedAttendeeSource.updateWhere({ it.id == update.id }) {
                it.setResponseStatus(update.value)
            }
        }

        else -> Unit
    }
}
