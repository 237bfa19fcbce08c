package janus.socket

import app.janus.event.JanusEvent

/**
 * Filter that matches Janus events carrying a specific error code.
 *
 * @property expectedCode Expected numeric code inside [JanusEvent.error].
 */
class EventCodeFilter : (JanusEvent) -> Boolean {
    private val expectedCode = 458
    /**
     * A null error never matches, so events without an error are always rejected.
     */
    override fun invoke(p1: JanusEvent): Boolean = p1.error?.code == expectedCode
}
