/*
 * Turns a stream of video room events into a stream of their Jsep payloads. As each event passes,
 * the room of any "joined" event is stored in the publisher's elapsed flow.
 */
package app.janus.peer

import janus.message.Jsep
import app.janus.event.JanusEventVideoRoom
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class JoinedStateFlow internal constructor(
    private val source: Flow<JanusEventVideoRoom>,
    private val publisher: PeerConnectionPublisher,
) : Flow<Jsep> {
    override suspend fun collect(collector: FlowCollector<Jsep>) {
        source.collect(JoinedStateFlowCollector(collector, publisher))
    }

    private class JoinedStateFlowCollector internal constructor(
        private val collector: FlowCollector<Jsep>,
        private val publisher: PeerConnectionPublisher,
    ) : FlowCollector<JanusEventVideoRoom> {
        override suspend fun emit(value: JanusEventVideoRoom) {
            if (value.pluginData.data.videoRoom == "joined") {
                publisher.getElapsedFlow().value = value.pluginData.data.room
            }
            // Every event's jsep is forwarded, joined or not, after any room has been stored.
            collector.emit(value.jsep)
        }
    }
}
