/*
 * Runs one download bandwidth measurement on the manager and hands the result back to the
 * manager's handler.
 */
package app.network

internal class DownloadSpeedTestTask(private val manager: MeetingNetworkManager) : suspend () -> Unit {
    override suspend fun invoke() {
        val bandwidth = manager.measureBandwidth(true)
        manager.onBandwidthMeasured(bandwidth)
    }
}
