package janus.socket

import app.janus.event.JanusEvent

/**
 * Filter that matches "slowlink" events from the given sender.
 *
 * @property eventId Sender identifier to match.
 */
class SlowLinkEventFilter(
    private val eventId: Long
) : (JanusEvent) -> Boolean {
    private val eventName = "slowlink"
    /**
     * Both sender and event type must match, so slowlink events from other senders are dropped.
     */
    override fun invoke(p1: JanusEvent): Boolean = p1.sender == eventId && p1.janus == eventName
}
