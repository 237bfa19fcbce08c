/*
 * Writes the current network type to the manager's logger at debug level.
 */
package net.evvotec.anymeeting.janus.features.settings

import net.evvotec.anymeeting.janus.data.model.settings.NetworkType
import net.evvotec.logger.AppLogger

internal fun logCurrentNetwork(manager: MeetingNetworkManager, networkType: NetworkType) {
    AppLogger.d(manager.logger, "Current network $networkType")
}
