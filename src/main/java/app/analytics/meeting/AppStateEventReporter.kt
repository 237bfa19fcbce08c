/*
 * Reports each app visibility change as a text event through the manager's belmeVanManager.
 */
package app.analytics.meeting

internal class AppStateEventReporter(
    private val manager: MeetingAnalyticsManager2,
) {

    suspend operator fun invoke(foreground: Boolean) {
        // Every call reports, even when the state repeats the previous one.
        manager.belmeVanManager.reportEvent(
            if (foreground) {
                "app moved to foreground"
            } else {
                "app moved to background"
            }
        )
    }
}
