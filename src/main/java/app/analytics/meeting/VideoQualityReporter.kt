/*
 * Stores the video quality's name, lowercased, under the logger key video_quality.
 */
package app.analytics.meeting

import app.call.media.VideoQuality
import app.util.RtcAnalyticsLogger

internal class VideoQualityReporter {
    suspend operator fun invoke(state: VideoQuality) {
        RtcAnalyticsLogger.setCustomKey("video_quality", state.name.lowercase())
    }
}
