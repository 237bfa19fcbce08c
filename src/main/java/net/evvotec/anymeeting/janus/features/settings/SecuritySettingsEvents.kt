package net.evvotec.anymeeting.janus.features.settings

import filter.EventFilter
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import model.ConferenceState2

/**
 * Same pattern as the recording events, decoding each filtered node event as ConferenceState2
 * before emitting it here.
 */
internal suspend inline fun FlowCollector<ConferenceState2>.emitSecuritySettings(connection: SocketConnection, eventFilter: EventFilter) {
    // Lookup failure surfaces as SocketException wrapping the cause, not as a raw serialization
    // exception.
    val typeSerializer = try {
        JsonParser.json.serializersModule.serializer<ConferenceState2>()
    } catch (e: Exception) {
        throw SocketException("serializer not found", e)
    }
    emitAll(connection.listenNodeEvent(typeSerializer, eventFilter))
}
