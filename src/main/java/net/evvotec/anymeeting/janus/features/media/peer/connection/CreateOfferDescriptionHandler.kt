package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.b0_2
import sdp.SessionDescription

/**
 * Decides, per created offer, whether the publisher must join first or can just send a new
 * configuration.
 */
internal class CreateOfferDescriptionHandler(
    private val publisher: PeerConnectionPublisher,
    private val scope: b0_2
) : suspend (SessionDescription) -> Unit {
    override suspend fun invoke(description: SessionDescription) {
        // Without a publisher id the room still has to be joined; otherwise only reconfigure.
        if (publisher.publisherId.value == null) {
            publisher.joinAndConfigure(scope, description)
        } else {
            publisher.configure(scope, description)
        }
    }
}
