package app.analytics.meeting

/**
 * Reports low battery changes; the first known state is not reported.
 */
internal class LowBatteryEventReporter(
    private val manager: MeetingAnalyticsManager2,
) {

    /**
     * A null old value means no earlier state, so the first reading stays silent; equal values are
     * ignored too.
     */
    suspend operator fun invoke(old: Boolean?, lowBattery: Boolean) {
        if (old != null && old != lowBattery) {
            manager.belmeVanManager.reportEvent(
                if (lowBattery) {
                    "low battery: on"
                } else {
                    "low battery: off"
                }
            )
        }
    }
}
