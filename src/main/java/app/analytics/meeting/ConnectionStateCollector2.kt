/*
 * Passes each Janus connection state to the stats reporter's onJanusState, acting as a suspend
 * collector.
 */
package app.analytics.meeting

import app.janus.connection.ConnectionState
import analytics.ConnectionStats

internal class ConnectionStateCollector2(
    private val statsReporter: ConnectionStats
) : suspend (ConnectionState) -> Unit {

    override suspend fun invoke(value: ConnectionState) {
        statsReporter.onJanusState(value)
    }

}
