/*
 * Clears the previous uplink test and emits into the Boolean collector either runUplinkSpeedTest's
 * values through a delayed flow, or a single false. The test runs only when the mode forbids video
 * and the initial delay is positive, so a delay of 0 disables it.
 */
package net.evvotec.anymeeting.janus.features.settings

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import net.evvotec.anymeeting.janus.data.model.settings.BandwidthLimitMode
import net.evvotec.anymeeting.janus.util.incrementalDelayFlow
import net.evvotec.logger.AppLogger

// Restarts the uplink speed test whenever the uplink limit mode changes.
internal suspend fun FlowCollector<Boolean>.emitUplinkSpeedTest(
    manager: MeetingNetworkManager,
    mode: BandwidthLimitMode
) {
    AppLogger.d(manager.logger, "New upLink limit mode = $mode")
    manager.resetUplinkSpeedTest()
    emitAll(
        if (mode.forbidVideos() && manager.speedTestConfig().initialDelay > 0L) {
            incrementalDelayFlow(
                manager.speedTestConfig().initialDelay,
                manager.speedTestConfig().maxDelay,
                manager.speedTestConfig().delayFactor
            ) { runUplinkSpeedTest(manager) }
        } else {
            AppLogger.d(manager.logger, "Uplink: speed test disabled")
            // Unlike the downlink's empty flow, this still gives collectors one value.
            flowOf(false)
        }
    )
}
