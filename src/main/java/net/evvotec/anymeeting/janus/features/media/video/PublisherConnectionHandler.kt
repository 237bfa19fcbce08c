/*
 * Either argument may be null, in which case its step is skipped, and the new publisher is started
 * in the scope given at construction.
 */
package net.evvotec.anymeeting.janus.features.media.video

import kotlinx.coroutines.CoroutineScope
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionPublisher

class PublisherConnectionHandler(private val scope: CoroutineScope) {
    // Finishes the previous publisher before starting the new one
    suspend fun handle(connection: PeerConnectionPublisher?, publisher: PeerConnectionPublisher?) {
        connection?.sendDefaultCommand()
        publisher?.startIn(scope)
    }
}
