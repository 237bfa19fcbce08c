/*
 * Disconnects the previous publisher before starting the current one in the held scope; a null on
 * either side skips that step.
 */
package app.janus.flow

import app.janus.peer.PeerConnectionPublisher
import kotlinx.coroutines.CoroutineScope

class PublisherConnectionHandler(private val scope: CoroutineScope) {

    suspend fun invoke(previousPublisher: PeerConnectionPublisher?, currentPublisher: PeerConnectionPublisher?) {
        previousPublisher?.disconnect()
        currentPublisher?.start(scope)
    }
}
