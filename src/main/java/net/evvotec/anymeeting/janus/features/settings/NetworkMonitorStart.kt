/*
 * Starts the manager's network monitor from within a flow collector's coroutine.
 */
package net.evvotec.anymeeting.janus.features.settings

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<*>.startNetworkMonitor(manager: MeetingNetworkManager) {
    manager.networkMonitor().monitor()
}
