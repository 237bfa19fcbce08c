/*
 * Exposes a flow of configure responses as a flow of their session descriptions, mapped through
 * ConfigureMappedCollector.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import responses.ConfigureResponse
import sdp.SessionDescription

internal class ConfigureMappedFlow(
    private val upstream: Flow<ConfigureResponse>
) : Flow<SessionDescription> {
    override suspend fun collect(collector: FlowCollector<SessionDescription>) {
        // Each collect call collects upstream anew.
        upstream.collect(ConfigureMappedCollector(collector))
    }
}
