/*
 * Records the given integer as the stats' maximum attendees through updateMaxAttendees.
 */
package app.analytics.meeting

import analytics.ConnectionStats

internal class ConnectionIntReporter(private val stats: ConnectionStats) {
    suspend operator fun invoke(state: Int) {
        stats.updateMaxAttendees(state)
    }
}
