/*
 * Forwards each emitted attendee list to the wrapped collector without the attendees whose
 * isExcluded() is true, keeping the order of the rest.
 */
package net.evvotec.anymeeting.janus.features.media.video

import attendee.Attendee2
import kotlinx.coroutines.flow.FlowCollector

class AttendeeFilterCollector(
        private val collector: FlowCollector<List<Attendee2>>
) : FlowCollector<@JvmSuppressWildcards List<Attendee2>> {

    override suspend fun emit(value: List<Attendee2>) {
        collector.emit(value.filter { !it.isExcluded() })
    }

}
