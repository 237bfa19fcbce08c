/*
 * Releases the subscriber pool entries whose ids dropped out between two successive connection id
 * lists.
 */
package net.evvotec.anymeeting.janus.features.media.video

import connection.ConnectionId

class ConnectionsListAction(
        private val manager: VideoInManager
) {

    suspend operator fun invoke(
            oldIds: @JvmSuppressWildcards List<ConnectionId>?,
            connectionIds: @JvmSuppressWildcards List<ConnectionId>
    ) {
        // Ids present before but missing from the new list
        val idsToRemove = oldIds?.filter {
            !connectionIds.contains(it)
        }

        // A null oldIds makes idsToRemove null, so nothing is released; with old [a, b] and new
        // [b], only a is released.
        idsToRemove?.forEach {
            manager.subscriberConnectionsPool.release(it)
        }
    }

}
