/*
 * Calls onDisconnect on the manager's socket connection only for a CELLULAR to WIFI switch; other
 * transitions, including nulls, do nothing.
 */
package net.evvotec.anymeeting.janus.features.settings

import net.evvotec.anymeeting.janus.data.model.settings.NetworkType

suspend fun handleNetworkSwitch(
    manager: SettingsManager,
    fromState: NetworkType?,
    toState: NetworkType?
) {
    if ((fromState == NetworkType.CELLULAR) and (toState == NetworkType.WIFI)) {
        manager.socketConnection.onDisconnect()
    }
}
