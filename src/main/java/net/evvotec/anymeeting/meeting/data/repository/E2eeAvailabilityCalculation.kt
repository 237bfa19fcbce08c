/*
 * Builds an E2EE availability result from the enabled flag, the ladder-participant limit and the
 * number of attendees with E2EE on.
 */
package net.evvotec.anymeeting.meeting.data.repository

import attendees.Attendee
import e2ee.E2eeAvailability

private suspend fun Collection<Attendee>.calculateE2eeAvailability(
    enabled: Boolean,
    maxLadderParticipants: Int?
): E2eeAvailability {
    // Attendees whose isE2eeEnabled is null or false are not counted.
    val e2eeParticipantCount = filter { it.isE2eeEnabled == true }.count()
    // Disabled once more attendees use E2EE than the limit allows
    return E2eeAvailability(
        isEnabled = enabled,
        maxLadderParticipants = maxLadderParticipants,
        isDisabledByLadderParticipants = maxLadderParticipants?.let { e2eeParticipantCount > it } ?: false
    )
}
