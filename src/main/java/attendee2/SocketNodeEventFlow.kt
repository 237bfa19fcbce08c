/*
 * Forwards typed node events from the socket into the calling flow collector as AttendeeJoinAvatar
 * values, decoded with the network JSON configuration and filtered by the given listener.
 */
package attendee2

import app.meeting.session.JsonConfig
import attendee.AttendeeJoinAvatar
import errors.AppException
import janus.socket.SocketConnection
import janus.socket.TypedEventFilter
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer

class SocketNodeEventFlow(
    private val socketClient: SocketConnection,
    private val listener: TypedEventFilter
) {

    suspend operator fun FlowCollector<AttendeeJoinAvatar>.invoke() {
        emitAll(
            socketClient.listenNodeEvent(
                try {
                    // A missing serializer is rethrown as an AppException and is not caught here,
                    // so it ends the collecting flow.
                    JsonConfig.networkJson.serializersModule.serializer<AttendeeJoinAvatar>()
                } catch (e: Exception) {
                    throw AppException("serializer not found",e)
                },
                listener
            )
        )
    }

}
