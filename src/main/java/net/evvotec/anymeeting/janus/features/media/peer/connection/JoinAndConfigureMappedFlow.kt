/*
 * Maps a join-and-configure response flow to session descriptions, handing the publisher to each
 * collector so joined events can update its id.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import responses.JoinAndConfigureResponse
import sdp.SessionDescription

internal class JoinAndConfigureMappedFlow(
    private val upstream: Flow<JoinAndConfigureResponse>,
    private val publisher: PeerConnectionPublisher
) : Flow<SessionDescription> {
    override suspend fun collect(collector: FlowCollector<SessionDescription>) {
        // A new collector is made for each collection.
        upstream.collect(JoinAndConfigureMappedCollector(collector, publisher))
    }
}
