/*
 * Reports each opened screen as a text event naming it, via belmeVanManager.
 */
package app.analytics.meeting

internal class ScreenOpenedEventReporter(
    private val manager: MeetingAnalyticsManager2,
) {

    suspend operator fun invoke(screen: String) {
        manager.belmeVanManager.reportEvent("opened screen $screen")
    }
}
