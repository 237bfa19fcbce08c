/*
 * Streams ChatMessage node events from a socket connection into this collector. It looks up the
 * ChatMessage serializer in the lenient JSON serializers module and passes it, with eventFlow, to
 * listenNodeEvent.
 */
package app.chat.continuations

import app.meeting.session.JsonConfig
import chat.ChatMessage
import errors.AppException
import janus.socket.SocketConnection
import janus.socket.TypedEventFilter
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer

public suspend inline fun FlowCollector<ChatMessage>.`SocketListenNodeEvent$continuation`(connection: SocketConnection, eventFlow: TypedEventFilter) {
    val serializer: KSerializer<ChatMessage> = try {
        JsonConfig.lenientJson.serializersModule.serializer<ChatMessage>()
    } catch (e: Exception) {
        throw AppException("serializer not found", e)
    }
    // emitAll suspends until the connection's flow completes and forwards every decoded message.
    emitAll(connection.listenNodeEvent<ChatMessage>(
            serializer = serializer,
            eventFlow = eventFlow
        ))
}
