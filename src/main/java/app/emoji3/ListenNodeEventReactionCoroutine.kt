/*
 * Streams RaisedHands node events from a socket into a collector and can serve as a suspend
 * flow-builder body.
 */
package app.emoji3

import app.emoji2.RaisedHands
import app.meeting.session.JsonConfig
import errors.AppException
import janus.socket.SocketConnection
import janus.socket.TypedEventFilter
import kotlin.reflect.typeOf
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer

internal class ListenNodeEventReactionCoroutine(
    private val socketSource: SocketConnection,
    private val eventType: TypedEventFilter,
) : suspend (FlowCollector<RaisedHands>) -> Unit {

    override suspend fun invoke(
        collector: FlowCollector<RaisedHands>,
    ) {
        // The serializer is resolved before listening, so a missing serializer fails as
        // AppException without listenNodeEvent ever being called.
        val action = try {
            JsonConfig.lenientJson.serializersModule.serializer<RaisedHands>()
        } catch (e: Exception) {
            throw AppException("serializer not found", e)
        }
        val statusReport = socketSource.listenNodeEvent(
            reader = action,
            filter = eventType,
        )
        // Each forwarded RaisedHands can be applied through RaiseHandListSetter.
        collector.emitAll(statusReport)
    }

}
