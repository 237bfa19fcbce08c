/*
 * A suspend function object. Each call awaits onPeerConnectionState, so a caller that feeds states
 * one after another delivers them in that order.
 */
package app.analytics.meeting

import analytics.ConnectionStats
import net.evvotec.anymeeting.janus.data.model.analytics.PeerInfo

/**
 * Hands each peer connection state change to the meeting statistics.
 */
internal class CallRatingReporter(
    private val stats: ConnectionStats
) : suspend (PeerInfo) -> Unit {
    override suspend fun invoke(value: PeerInfo) {
        stats.onPeerConnectionState(value)
    }
}
