/*
 * Raises the downlink limit mode one step when the last mode switch is older than the configured
 * threshold and the mode is not already AUDIO_ONLY. For example, a switch at 4000 ms checked at
 * 10000 ms gives 6000, which exceeds a threshold of 5000, so the mode is raised.
 */
package net.evvotec.anymeeting.janus.features.settings

import kotlinx.coroutines.flow.update
import net.evvotec.anymeeting.janus.data.model.settings.BandwidthLimitMode
import net.evvotec.logger.AppLogger

internal suspend fun switchDownlinkModeIfSlow(manager: MeetingNetworkManager) {
    val switchTimeDiff = System.currentTimeMillis() - manager.getDownlinkSwitchTime()
    AppLogger.d(
        manager.logger,
        "onLowestConnectionQualitySlowlink: switchTimeDiff = $switchTimeDiff"
    )
    if (switchTimeDiff > manager.speedTestConfig().switchThreshold &&
        manager.downlinkBandwidthLimitMode().value != BandwidthLimitMode.AUDIO_ONLY
    ) {
        // update applies increase to whatever value the state holds at that moment.
        manager.downlinkBandwidthLimitMode().update { currentMode -> currentMode.increase() }
    }
}
