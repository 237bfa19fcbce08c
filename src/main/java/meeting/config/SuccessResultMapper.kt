/*
 * Maps every Unit input to a new Event holding true.
 */
package meeting.config

import app.livedata3.Event

object SuccessResultMapper : (Unit) -> Event<Boolean> {
    override fun invoke(source: Unit): Event<Boolean> {
        return Event(true)
    }
}
