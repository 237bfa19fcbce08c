/*
 * Keeps, in input order, the items whose attendeeId is in ids, including duplicates; an empty set
 * yields an empty list.
 */
package app.janus.flow

import app.call.config.VideoConnectionInfo

class ActiveVideoFilter {

    suspend fun invoke(ids: Set<Long>, items: List<VideoConnectionInfo>): List<VideoConnectionInfo> {
        val list = ArrayList<VideoConnectionInfo>()
        for (item in items) {
            if (ids.contains(item.attendeeId)) list += item
        }
        return list
    }
}
