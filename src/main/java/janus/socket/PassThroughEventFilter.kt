package janus.socket

import app.janus.event.JanusEvent

/**
 * Filter that accepts all Janus events.
 */
class PassThroughEventFilter : FilteredEventPredicate(AcceptAllFilter) {
    /** Accepts every event regardless of input. */
    private object AcceptAllFilter : (JanusEvent) -> Boolean {
        /**
         * The argument is ignored, so every JanusEvent passes; non-Janus events are still rejected
         * by FilteredEventPredicate.
         */
        override fun invoke(p1: JanusEvent): Boolean = true
    }
}
