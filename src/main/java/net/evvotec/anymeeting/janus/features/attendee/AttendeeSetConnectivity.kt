/*
 * Function object that stores one connectivity state and writes it to each attendee passed to
 * invoke.
 */
package net.evvotec.anymeeting.janus.features.attendee

import model.Attendee2
import model.ConnectivityState

internal class AttendeeSetConnectivity(
    private val connectivityState: ConnectivityState,
): Function1<Attendee2, Unit> {

    override fun invoke(subscriber: Attendee2) {
        subscriber.setConnectivity(connectivityState)
    }
}
