/*
 * Classifies a camera change by which of the two values are null, then sends the matching text
 * event.
 */
package app.analytics.meeting

/**
 * Reports video mute, unmute and camera switches from the previous and current camera.
 */
internal class VideoControlEventReporter(
    private val manager: MeetingAnalyticsManager2,
) {

    suspend operator fun invoke(
        previous: String?,
        current: String?,
    ) = when {
        previous == null && current != null -> {
            manager.belmeVanManager.reportEvent("unmute video")
        }

        previous != null && current == null -> {
            manager.belmeVanManager.reportEvent("mute video")
        }

        // Any two non-null values report a switch; the values are not compared with each other.
        previous != null && current != null -> {
            manager.belmeVanManager.reportEvent("switch camera")
        }

        else -> {
            // When both are null nothing is reported and the call returns null.
            null
        }
    }
}
