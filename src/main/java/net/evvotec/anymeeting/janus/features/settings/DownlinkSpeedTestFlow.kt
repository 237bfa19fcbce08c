/*
 * Records when the downlink limit mode changed and clears the previous downlink test. It then
 * emits into the caller's collector either a delayed probe flow or nothing. The probe runs only if
 * the mode forbids video and the configured initial delay is positive, so a delay of 0 disables it
 * even when video is forbidden.
 */
package net.evvotec.anymeeting.janus.features.settings

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import net.evvotec.anymeeting.janus.data.model.settings.BandwidthLimitMode
import net.evvotec.anymeeting.janus.util.incrementalDelayFlow
import net.evvotec.logger.AppLogger

// Restarts the downlink speed test whenever the downlink limit mode changes.
internal suspend fun FlowCollector<*>.emitDownlinkSpeedTest(
    manager: MeetingNetworkManager,
    mode: BandwidthLimitMode
) {
    // switchDownlinkModeIfSlow subtracts this timestamp from the current time to get the time
    // since the last switch.
    manager.setDownlinkSwitchTime(System.currentTimeMillis())
    AppLogger.d(manager.logger, "New downLink limit mode = $mode")
    manager.resetDownlinkSpeedTest()
    emitAll(
        if (mode.forbidVideos() && manager.speedTestConfig().initialDelay > 0L) {
            incrementalDelayFlow(
                manager.speedTestConfig().initialDelay,
                manager.speedTestConfig().maxDelay,
                manager.speedTestConfig().delayFactor
            ) { probeDownlinkSpeed(manager) }
        } else {
            AppLogger.d(manager.logger, "Downlink: speed test disabled")
            emptyFlow()
        }
    )
}
