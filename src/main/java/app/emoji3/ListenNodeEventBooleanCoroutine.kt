/*
 * Streams Boolean node events from a socket into a collector and can serve as a suspend
 * flow-builder body. It resolves the serializer from the lenient JSON module, reporting a failure
 * as AppException, and then listens with the filter.
 */
package app.emoji3

import app.meeting.session.JsonConfig
import errors.AppException
import janus.socket.SocketConnection
import janus.socket.TypedEventFilter
import kotlin.reflect.typeOf
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer

internal class ListenNodeEventBooleanCoroutine(
    private val socketSource: SocketConnection,
    private val eventType: TypedEventFilter,
) : suspend (FlowCollector<Boolean>) -> Unit {

    override suspend fun invoke(
        collector: FlowCollector<Boolean>,
    ) {
        val action = try {
            val json = JsonConfig.lenientJson
            json.serializersModule.serializer<Boolean>()
        } catch (e: Exception) {
            throw AppException("serializer not found", e)
        }

        val raw = socketSource.listenNodeEvent(
            reader = action,
            filter = eventType,
        )

        // emitAll suspends until the socket flow completes or fails, forwarding every value in
        // order.
        collector.emitAll(raw)
    }

}
