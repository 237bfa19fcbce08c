/*
 * Turns each incoming configuration list into peer subscribers, one created per entry by the
 * owner's message channel, and commits the channel before emitting.
 */
package app.janus.flow

import app.janus.peer.ConfigurationSubscriberConnection
import app.janus.peer.PeerConnectionSubscriber
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConnectionsListFlow(

    private val upstream:
    Flow<List<ConfigurationSubscriberConnection>>,

    private val mapper: VideoInManager

) : Flow<List<PeerConnectionSubscriber>> {

    override suspend fun collect(
        collector: FlowCollector<List<PeerConnectionSubscriber>>
    ) {

        upstream.collect { list ->

            val result = ArrayList<PeerConnectionSubscriber>(list.size)

            list.forEach { connection ->

                result += mapper.messageChannel.create(connection)
            }

            mapper.messageChannel.commit()

            collector.emit(result)
        }
    }
}
