/*
 * Holds a name and sets it on every attendee this function is invoked with.
 */
package net.evvotec.anymeeting.janus.features.attendee

import model.Attendee2

internal class AttendeeSetName(
    private val name: String,
): Function1<Attendee2, Unit> {

    override fun invoke(subscriber: Attendee2) {
        subscriber.setName(name)
    }
}
