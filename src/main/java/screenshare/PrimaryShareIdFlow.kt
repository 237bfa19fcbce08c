/*
 * Turns each attendee collection from upstream into one id: the first attendee whose share type is
 * set and not SCREENSHARE, parsed as Long.
 */
package screenshare

import attendee.Attendant
import attendee.ContentType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PrimaryShareIdFlow(private val upstream: Flow<Collection<Attendant>>) :
    Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        upstream.collect(PrimaryShareIdCollector(collector))

    }

    class PrimaryShareIdCollector<T>(private val collector: FlowCollector<Long?>) :
        FlowCollector<T> {
        override suspend fun emit(value: T) {

            // Attendees with a null type or SCREENSHARE are skipped; for example, types [null,
            // SCREENSHARE, X] pick the third.
            val l = (value as Collection<Attendant>)
                .find { it.screenShareType?.takeIf { it != ContentType.SCREENSHARE } != null }
                ?.attendantId
                ?.let {
                    it.toLongOrNull()
                }
            // Null is emitted when no attendee matches or its id is not a valid Long, such as
            // "abc".
            collector.emit(l)
        }
    }
}
