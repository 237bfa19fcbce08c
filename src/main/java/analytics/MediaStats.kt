/*
 * A serializable window of media stats, from start to end at an interval, holding per-peer items.
 */
package analytics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.analytics.MediaStats")
data class MediaStats(
    val start: Long,
    val end: Long,
    val interval: Long,
    val items: List<MediaStat>
) {
    /**
     * Returns the first item with a matching peerId, cast unchecked to the caller's T, or null if
     * none match.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> findItemByPeerId(peerId: String): T? = items.firstOrNull { it.peerId == peerId } as T?
}
