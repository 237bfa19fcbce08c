/*
 * Streams AttendeePartialProperty node events from a socket into a collector and can serve as a
 * suspend flow-builder body. The serializer is resolved first, so a lookup failure surfaces as
 * AppException before listenNodeEvent is called.
 */
package app.emoji3

import app.meeting.session.JsonConfig
import attendee.AttendeePartialProperty
import errors.AppException
import janus.socket.SocketConnection
import janus.socket.TypedEventFilter
import kotlin.reflect.typeOf
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer

internal class ListenNodeEventMessageCoroutine(
    private val socketSource: SocketConnection,
    private val eventType: TypedEventFilter,
) : suspend (FlowCollector<AttendeePartialProperty>) -> Unit {

    override suspend fun invoke(
        collector: FlowCollector<AttendeePartialProperty>,
    ) {
        val action = try {
            JsonConfig.lenientJson.serializersModule.serializer<AttendeePartialProperty>()
        } catch (e: Exception) {
            throw AppException("serializer not found", e)
        }
        val statusReport = socketSource.listenNodeEvent(
            reader = action,
            filter = eventType,
        )
        // Forwards every decoded property in order. EmojiReactionMapper can turn those of type
        // currentReaction into emoji.
        collector.emitAll(statusReport)
    }

}
