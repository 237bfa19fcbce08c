/*
 * Resolves the AttendeeEvent serializer from the lenient JSON config's serializers module. It then
 * forwards every event that the socket yields for the given node filter into the collector until
 * that flow ends.
 */
package app.janus.flow

import app.meeting.session.JsonConfig
import errors.AppException
import janus.event.AttendeeEvent
import janus.socket.SocketConnection
import janus.socket.TypedEventFilter
import kotlinx.serialization.serializer
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class SocketNodeEventListener(
    private val socket: SocketConnection,
    private val node: TypedEventFilter,
) {
    suspend operator fun invoke(collector: FlowCollector<AttendeeEvent>) {
        // A lookup failure becomes an AppException, raised before any socket listening begins.
        val serializer = try {
            JsonConfig.lenientJson.serializersModule.serializer<AttendeeEvent>()
        } catch (e: Exception) {
            throw AppException("serializer not found", e)
        }

        val flow = socket.listenNodeEvent(serializer, node)
        collector.emitAll(flow)
    }

}
