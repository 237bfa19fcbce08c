/*
 * Streams recording events from the socket into the receiving collector, decoding them with a
 * RecordingEvent serializer taken from the shared JSON serializers module.
 */
package net.evvotec.anymeeting.janus.features.settings

import filter.EventFilter
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import model.RecordingEvent

internal suspend inline fun FlowCollector<RecordingEvent>.emitRecordingEvents(connection: SocketConnection, eventFilter: EventFilter) {
    val typeSerializer = try {
        JsonParser.json.serializersModule.serializer<RecordingEvent>()
    } catch (e: Exception) {
        // A failed lookup becomes a SocketException thrown to the collecting coroutine before
        // listening starts.
        throw SocketException("serializer not found", e)
    }
    emitAll(connection.listenNodeEvent(typeSerializer, eventFilter))
}
