/*
 * Emits each join-and-configure response's session description, first storing the plugin data id
 * as publisherId when its event is joined.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlinx.coroutines.flow.FlowCollector
import responses.JoinAndConfigureResponse
import sdp.SessionDescription

internal class JoinAndConfigureMappedCollector<T : Any?>(
    private val collector: FlowCollector<SessionDescription>,
    private val publisher: PeerConnectionPublisher
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val joinAndConfigure = value as JoinAndConfigureResponse

        // Any other event leaves publisherId unchanged.
        if (joinAndConfigure.pluginData.data.event == "joined") {
            publisher.publisherId.value = joinAndConfigure.pluginData.data.id
        }

        val mapped = joinAndConfigure.sessionDescription
        // Emission comes after the id update, so downstream sees it.
        collector.emit(mapped)
    }
}
