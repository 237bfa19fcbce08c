/*
 * Turns a flow of attendee set states into a flow of their attendee sets only.
 */
package net.evvotec.anymeeting.janus.features.attendee

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import attendee.Attendee
import attendee.AttendeeSetState

class AttendeesFlow(
    private val source: Flow<AttendeeSetState<Attendee>>,
) : Flow<Set<Attendee>> {

    override suspend fun collect(collector: FlowCollector<Set<Attendee>>) {
        // Emits one set for each upstream state, with no filtering of repeats.
        source.collect {
            collector.emit(it.attendees)
        }
    }
}
