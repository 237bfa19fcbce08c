package app.analytics.meeting

import analytics.ConnectionStats
import app.call.media.NodeConnectionInfo

/**
 * Starts the meeting in the current statistics, if there are any, with the given peer info.
 */
internal class MeetingStatsPeerInfoUpdater(
    private val manager: MeetingStatsManager,
    private val peerInfo: NodeConnectionInfo,
) {

    /**
     * Returns null without starting anything when no statistics are active.
     */
    suspend operator fun invoke(stats: ConnectionStats?) =
        stats?.startMeeting(
            configuration = manager.statsCollector.webRtcConfig,
            callStatistics = peerInfo.attendantLoginInfo,
            meetingId = peerInfo.meetingCode,
        )
}
