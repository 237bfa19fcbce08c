/*
 * Forwards each attendee collection it is invoked with to the receiver's onAttendeesChanged
 * callback.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import ia.AttendeesListener

internal class ObserveVideoManagerListener(private val receiver: AttendeesListener) {
    suspend operator fun invoke(attendees: Collection<o8.Attendee2>) {
        receiver.onAttendeesChanged(attendees)
    }
}
