/*
 * Adapts an upstream attendee flow so every collector receives each list only after
 * AttendeesCollector has counted and sorted it.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.meeting.domain.model.attendee.Attendee

class AttendeesFlow(private val upstream: Flow<Collection<Attendee>>,
private val repository: MeetingRepository) : Flow<Collection<Attendee>> {
    override suspend fun collect(collector: FlowCollector<Collection<Attendee>>) {
        // A new wrapper is made per collect call.
        upstream.collect(AttendeesCollector(collector,repository))
    }
}
