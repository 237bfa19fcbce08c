/*
 * Hands each connection state, unchanged, to the stats' onNodeState call from a suspending invoke.
 */
package app.analytics.meeting

import analytics.ConnectionStats
import app.janus.connection.ConnectionState

internal class BelmeVanStateReporter(private val stats: ConnectionStats) {
    suspend operator fun invoke(state: ConnectionState) {
        stats.onNodeState(state)
    }
}
