/*
 * Gets a serializer for SendVideoToFs from the lenient JSON config's serializers module. It then
 * forwards into the collector every node event that the socket connection yields for the given
 * filter.
 */
package media

import app.meeting.session.JsonConfig
import errors.AppException
import janus.event.SendVideoToFs
import janus.socket.SocketConnection
import janus.socket.TypedEventFilter
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer
import kotlin.reflect.typeOf

internal class ListenNodeEventSuspend(
    private val connection: SocketConnection,
    private val nodeEvent: TypedEventFilter,
) {
    suspend operator fun invoke(flowCollector: FlowCollector<SendVideoToFs>) {
        // The lookup by KType returns an untyped KSerializer, so the cast to the concrete type is
        // unchecked.
        @Suppress("UNCHECKED_CAST")
        val serializer = try {
            JsonConfig.lenientJson.serializersModule.serializer(typeOf<SendVideoToFs>()) as KSerializer<SendVideoToFs>
        } catch (cause: Exception) {
            throw AppException("serializer not found", cause)
        }
        flowCollector.emitAll(connection.listenNodeEvent(serializer, nodeEvent))
    }
}
