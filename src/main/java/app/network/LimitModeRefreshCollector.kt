/*
 * Triggers a limit-mode refresh on the manager for each Unit signal it receives.
 */
package app.network

internal class LimitModeRefreshCollector(private val manager: MeetingNetworkManager) {
    suspend operator fun invoke(unit: Unit) {
        manager.refreshLimitModes()
    }
}
