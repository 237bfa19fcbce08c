/*
 * Logs the scheduling and returns a retryFlow that runs the download speed test task against the
 * manager.
 */
package app.network

import kotlinx.coroutines.flow.Flow
import util.retryFlow

internal class ScheduleSpeedTestAction2(private val manager: MeetingNetworkManager) : () -> Flow<Unit> {
    override fun invoke(): Flow<Unit> {
        // Logged when the flow is built, not when it is collected.
        manager.logger.d("Schedule download speed test in 10000")
        return retryFlow(DownloadSpeedTestTask(manager))
    }
}
