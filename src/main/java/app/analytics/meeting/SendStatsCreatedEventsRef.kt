/*
 * Passes the optional previous media stats and the current ones to the manager's
 * sendStatsCreatedEvents, in that order.
 */
package app.analytics.meeting

import analytics.MediaStats

internal class SendStatsCreatedEventsRef(private val manager: BelmeVanManager) {
    suspend operator fun invoke(oldValue: MediaStats?, newValue: MediaStats) {
        manager.sendStatsCreatedEvents(oldValue, newValue)
    }
}
