/*
 * Clears both directions' speed tests and sets each limit mode to NONE, resetting each test before
 * its mode changes.
 */
package net.evvotec.anymeeting.janus.features.settings

import net.evvotec.anymeeting.janus.data.model.settings.BandwidthLimitMode

internal fun resetBandwidthLimits(manager: MeetingNetworkManager) {
    manager.resetDownlinkSpeedTest()
    manager.downlinkBandwidthLimitMode().value = BandwidthLimitMode.NONE
    manager.resetUplinkSpeedTest()
    manager.uplinkBandwidthLimitMode().value = BandwidthLimitMode.NONE
}
