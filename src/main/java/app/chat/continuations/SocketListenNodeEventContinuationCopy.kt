/*
 * Streams AttendeesTypingArray node events from a socket connection into this collector. It looks
 * up the AttendeesTypingArray serializer in the lenient JSON serializers module and hands it, with
 * eventFlow, to listenNodeEvent.
 */
package app.chat.continuations

import app.meeting.session.JsonConfig
import chat.AttendeesTypingArray
import errors.AppException
import janus.socket.SocketConnection
import janus.socket.TypedEventFilter
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer

public suspend inline fun FlowCollector<AttendeesTypingArray>.`SocketListenNodeEvent$continuation`(connection: SocketConnection, eventFlow: TypedEventFilter) {
    val serializer: KSerializer<AttendeesTypingArray> = try {
        JsonConfig.lenientJson.serializersModule.serializer<AttendeesTypingArray>()
    } catch (e: Exception) {
        throw AppException("serializer not found", e)
    }
    // emitAll keeps this collector suspended while the connection's flow runs and passes on each
    // typing update it decodes.
    emitAll(connection.listenNodeEvent<AttendeesTypingArray>(
            serializer = serializer,
            eventFlow = eventFlow
        ))
}
