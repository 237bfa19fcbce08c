/*
 * Wraps a pair of ints in a new Event so that the wrapping can be passed around as a mapping
 * function.
 */
package net.evvotec.anymeeting.meeting.data.repository

import app.livedata3.Event

object GridPageEventFunction : (Pair<Int, Int>) -> Event<Pair<Int, Int>> {
    override operator fun invoke(pair: Pair<Int, Int>): Event<Pair<Int, Int>> {
        return Event(pair)
    }
}
