/*
 * Calls the manager's downlink-stats handler with null and returns its result.
 */
package app.network

private class DownLinkStatsContinuation(private val manager: MeetingNetworkManager) {

    suspend operator fun invoke(): Any? {
        return manager.onDownLinkStatsChanged(null)
    }
}
