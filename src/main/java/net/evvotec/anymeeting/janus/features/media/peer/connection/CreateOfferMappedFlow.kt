/*
 * Exposes an offer flow whose elements are cleaned by CreateOfferMappedCollector, with a new
 * collector for each collection.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import sdp.SessionDescription

internal class CreateOfferMappedFlow(
    private val upstream: Flow<SessionDescription>
) : Flow<SessionDescription> {
    override suspend fun collect(collector: FlowCollector<SessionDescription>) {
        // Upstream runs once per collect call.
        upstream.collect(CreateOfferMappedCollector(collector))
    }
}
