/*
 * Suspending function that stops the manager's network monitor.
 */
package net.evvotec.anymeeting.janus.features.settings

internal suspend fun stopNetworkMonitor(manager: MeetingNetworkManager) {
    manager.networkMonitor().stop()
}
