/*
 * Feeds node events from the socket to a caller: looks up the Attendant serializer, opens the
 * filtered node-event listener, and passes each emitted Attendant to the collector.
 */
package attendee2

import app.meeting.session.JsonConfig
import attendee.Attendant
import errors.AppException
import janus.socket.SocketConnection
import janus.socket.TypedEventFilter
import kotlinx.serialization.serializer
import kotlinx.coroutines.flow.FlowCollector

class ListenNodeEventCollector3(
    private val socketConnection: SocketConnection,
    private val nodeEventHandler: TypedEventFilter
) {

    suspend fun collect(collector: FlowCollector<Attendant>) {
        val serializer =
            try {
                JsonConfig.lenientJson.serializersModule.serializer<Attendant>()
            } catch (ex: Exception) {
                // When the lookup throws, AppException carries the original cause, and the socket
                // listener is never opened.
                throw AppException("serializer not found", ex)
            }

        socketConnection.listenNodeEvent(serializer, nodeEventHandler)
            .collect(collector)
    }
}
