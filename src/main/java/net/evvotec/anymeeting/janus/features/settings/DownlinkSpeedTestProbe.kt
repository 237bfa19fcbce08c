/*
 * Runs a downlink server speed test and stores its result, which may be null, as the bandwidth
 * estimate.
 */
package net.evvotec.anymeeting.janus.features.settings

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<*>.probeDownlinkSpeed(manager: MeetingNetworkManager) {
    val result: Int? = manager.performServerSpeedTest(isDownlink = true)
    manager.setBandwidthEstimate(result)
}
