/*
 * Rebuilds each offer with the same type and with its SDP passed through cleanSdp, then emits it
 * downstream.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.flow.FlowCollector
import sdp.SessionDescription

internal class CreateOfferMappedCollector<T : Any?>(
    private val collector: FlowCollector<SessionDescription>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Values must be SessionDescription, or the cast throws.
        val offer = value as SessionDescription
        val cleanOffer = SessionDescription(
            offer.type,
            cleanSdp(offer.sdp)
        )
        collector.emit(cleanOffer)
    }
}
