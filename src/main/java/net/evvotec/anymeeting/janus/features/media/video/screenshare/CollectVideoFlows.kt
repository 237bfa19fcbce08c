/*
 * Picks, in primaryList order, the videoData flow of the subscriber whose configKey matches each
 * id.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import kotlinx.coroutines.flow.Flow
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionSubscriber

internal fun collectVideoFlows(
    primaryList: List<Long>,
    subscribers: List<PeerConnectionSubscriber>
): List<Flow<s9.ActiveSessionRecord>> {
    val result = ArrayList<Flow<s9.ActiveSessionRecord>>()
    primaryList.forEach {
        // The first match wins; ids with no matching subscriber or a null videoData are skipped.
        subscribers.find { sub -> sub.configKey == it }?.videoData?.let { flow ->
            result.add(flow)
        }
    }
    return result
}
