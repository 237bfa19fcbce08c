/*
 * Collects, in the order of the given ids, the room state flow of the first subscriber whose
 * configId matches each id, and drops ids that have no subscriber.
 */
package screenshare

import app.call.config.VideoConnectionInfo
import app.janus.peer.PeerConnectionSubscriber
import kotlinx.coroutines.flow.Flow

internal fun matchScreenShares(
    list: List<Long>,
    subscribers: List<PeerConnectionSubscriber>
): List<Flow<VideoConnectionInfo>> {
    val list1 = mutableListOf<Flow<VideoConnectionInfo>>()
    // A duplicate id adds the same subscriber's flow again.
    list.forEach {
        val flow = it.let { shareId ->
            subscribers.firstOrNull { it.configId == shareId }?.roomStateFlow
        }
        flow?.let { list1.add(it) }
    }
    return list1
}
