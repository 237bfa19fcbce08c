/*
 * A suspend function object: each call forwards the level straight to ConnectionStats.setBattery,
 * with no check or conversion.
 */
package app.analytics.meeting

import analytics.ConnectionStats

/**
 * Hands each battery level reading to the meeting statistics.
 */
internal class BatteryLevelReporter(
    private val stats: ConnectionStats
) : suspend (Int) -> Unit {
    override suspend fun invoke(value: Int) {
        stats.setBattery(value)
    }
}
