/*
 * Turns groups of attendee ids into groups of video entries with the same shape and order. Each id
 * is matched by attendeeId against videos, and ids with no match get a placeholder.
 */
package app.janus.flow

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.call.config.VideoConnectionInfo

class VideoListMerger {

    suspend fun invoke(
        videos: List<VideoConnectionInfo>,
        groups: List<List<Number>>
    ): List<List<VideoConnectionInfo>> {
        val result = ArrayList<List<VideoConnectionInfo>>(groups.size)
        for (group in groups) {
            val list1 = ArrayList<VideoConnectionInfo>(group.size)
            for (number in group) {
                // Ids are narrowed to Long before matching, so a Double 3.7 becomes 3.
                val longValue = number.toLong()
                // Attendees without a known video get a disposed placeholder entry
                val existing = videos.firstOrNull { it.attendeeId == longValue }
                    ?: VideoConnectionInfo(
                        attendeeId = longValue,
                        deviceId = longValue,
                        isLocal = false,
                        videoTrack = null,
                        peerState = RtcPeerState.DISPOSED,
                        hasActiveMicrophone = false
                    )
                // A duplicate id in a group adds a duplicate entry, and when several videos share
                // an id the first one is used.
                list1.add(existing)
            }
            result.add(list1)
        }
        return result
    }
}
