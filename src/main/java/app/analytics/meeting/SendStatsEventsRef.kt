/*
 * Forwards the given media stats unchanged to the manager's sendStatsEvents.
 */
package app.analytics.meeting

import analytics.MediaStats

internal class SendStatsEventsRef(private val manager: BelmeVanManager) {
    suspend operator fun invoke(stats: MediaStats) {
        manager.sendStatsEvents(stats)
    }
}
