/*
 * Flow adapter that, on every collection, routes each upstream attendee list through
 * AttendeeFilterCollector, so downstream never sees excluded attendees.
 */
package net.evvotec.anymeeting.janus.features.media.video

import attendee.Attendee2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AttendeeFilterMapper(
        private val upstream: Flow<@JvmSuppressWildcards List<Attendee2>>
) : Flow<List<Attendee2>> {

    override suspend fun collect(collector: FlowCollector<List<Attendee2>>) {
        upstream.collect(AttendeeFilterCollector(collector))
    }

}
