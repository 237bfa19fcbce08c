/*
 * Starts subscriber connections in two groups: publisher connections are started in the scope held
 * by this class, while read-only connections are only sent their default command.
 */
package net.evvotec.anymeeting.janus.features.media.video

import kotlinx.coroutines.CoroutineScope
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionSubscriber

class ObserveConnectionsStartedState(
    private val scope: CoroutineScope
) {

    suspend operator fun invoke(
        publisherConnections: Collection<PeerConnectionSubscriber>,
        readOnlyConnections: Collection<PeerConnectionSubscriber>
    ) {
        // Every publisher is started before any read-only connection gets its command, and
        // swapping these loops changes that order.
        publisherConnections.forEach { subscriber ->
            subscriber.startIn(scope)
        }
        readOnlyConnections.forEach { subscriber ->
            subscriber.sendDefaultCommand()
        }
    }
}
