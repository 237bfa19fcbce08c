package janus.socket

import app.janus.event.JanusEvent
import messages.SocketEvent

/**
 * Composite predicate that filters incoming socket events.
 *
 * - Accepts only events of type [JanusEvent].
 * - Applies provided [innerFilter] to decide further matching.
 *
 * @property innerFilter Additional predicate applied to [JanusEvent].
 */
open class FilteredEventPredicate(
    private val innerFilter: (JanusEvent) -> Boolean
) : (SocketEvent) -> Boolean {
    /**
     * Evaluate whether [p1] should be accepted.
     *
     * @param p1 Incoming socket payload.
     * @return True if payload is [JanusEvent] and passes [innerFilter]; otherwise false.
     */
    override fun invoke(p1: SocketEvent): Boolean = p1 is JanusEvent && innerFilter(p1)
}
