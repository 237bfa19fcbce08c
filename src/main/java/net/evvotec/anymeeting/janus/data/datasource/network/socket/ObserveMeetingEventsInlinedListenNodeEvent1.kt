/*
 * Turns node events of one type into a cold MeetingState flow: each collection looks up the
 * serializer and then relays the overload that takes a deserializer.
 */
package net.evvotec.anymeeting.janus.data.datasource.network.socket

import events.NodeEventType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.model.connection.MeetingState
import net.evvotec.anymeeting.janus.data.model.errors.SocketException

private fun SocketConnection.listenNodeEvent(type: NodeEventType): Flow<MeetingState> = flow {
    val deserializer = try {
        // This lookup uses JsonParser.json, not the decoder that the Janus listeners use.
        JsonParser.json.serializersModule.serializer<MeetingState>()
    } catch (e: Exception) {
        // A missing serializer fails the collection with SocketException.
        throw SocketException("serializer not found", e)
    }
    emitAll(listenNodeEvent(deserializer, type))
}
