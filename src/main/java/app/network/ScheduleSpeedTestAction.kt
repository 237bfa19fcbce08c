/*
 * Logs on each invoke, then returns retryWithBackoff wrapping one BandwidthTestScheduler run.
 */
package app.network

import app.util.retryWithBackoff
import kotlinx.coroutines.flow.Flow

internal class ScheduleSpeedTestAction(
    private val manager: MeetingNetworkManager,
) {

    operator fun invoke(): Flow<Unit> {
        manager.logger.d("Schedule upload speed test in 10000")
        return retryWithBackoff {
            BandwidthTestScheduler(manager)()
        }
    }
}
