/*
 * Feeds the same connection stats to the downlink update, then to the uplink update.
 */
package net.evvotec.anymeeting.janus.features.settings

import stats.ConnectionStats

internal fun updateMediaStats(
    manager: MeetingNetworkManager,
    stats: ConnectionStats
) {
    manager.updateDownlinkFromStats(stats)
    manager.updateUplinkFromStats(stats)
}
