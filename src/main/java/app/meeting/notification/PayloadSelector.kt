/*
 * Predicate matching events already handled, so postEvent drops them from pending.
 */
package app.meeting.notification

import app.livedata3.Event

internal object PayloadSelector : (Event<MeetingNotification>) -> Boolean {
    override fun invoke(p1: Event<MeetingNotification>): Boolean {
        return p1.hasBeenHandled()
    }
}
