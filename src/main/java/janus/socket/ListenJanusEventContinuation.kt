/*
 * Streams Janus events into the given flow collector. It first resolves a JanusEvent serializer
 * from the lenient JSON module, then forwards everything the listener's event flow produces.
 */
package janus.socket

import app.janus.event.JanusEvent
import app.meeting.session.JsonConfig
import errors.AppException
import json.SerializerLookup
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun emitJanusEvents(
    listener: SocketConnection,
    eventHandler: JanusEventHandler,
    collector: FlowCollector<JanusEvent>,
) {
    val readerWriter = try {
        SerializerLookup.lookup<JanusEvent>(JsonConfig.lenientJson.serializersModule)
    } catch (ex: Exception) {
        // A failed lookup is rethrown as AppException, keeping the original cause.
        throw AppException("serializer not found", ex)
    }
    collector.emitAll(listener.listenJanusEvent(readerWriter, eventHandler))
}
