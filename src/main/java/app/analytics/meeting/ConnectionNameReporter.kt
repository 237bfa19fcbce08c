/*
 * Reports a video codec type to the stats as the string from its name property.
 */
package app.analytics.meeting

import analytics.ConnectionStats
import janus.model.meeting.VideoCodecType

internal class ConnectionNameReporter(private val stats: ConnectionStats) {
    suspend operator fun invoke(state: VideoCodecType) {
        stats.setCodec(state.name)
    }
}
