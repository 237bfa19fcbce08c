/*
 * Hands a Jsep to the publisher, choosing join-and-configure while its elapsed flow holds no room,
 * else configure alone.
 */
package app.janus.peer

import janus.message.Jsep
import kotlinx.coroutines.CoroutineScope

internal class PublisherCreateOfferLambda internal constructor(
    private val publisher: PeerConnectionPublisher,
    private val commandScope: CoroutineScope,
) : suspend (Jsep) -> Unit {
    override suspend operator fun invoke(p1: Jsep) {
        // Stays null until a room is stored, as JoinedStateFlow does.
        if (publisher.getElapsedFlow().value == null) {
            publisher.joinAndConfigure(commandScope, p1)
        } else {
            publisher.configure(commandScope, p1)
        }
    }
}
