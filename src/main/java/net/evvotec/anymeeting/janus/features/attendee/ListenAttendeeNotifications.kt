/*
 * Pipes AttendeeEvent values from the socket connection's node-event stream into the calling
 * collector, passing the handler through to listenNodeEvent; emitAll suspends until that stream
 * ends.
 */
package net.evvotec.anymeeting.janus.features.attendee

import k8.NodeEventHandler
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.serialization.serializer
import net.evvotec.anymeeting.janus.data.datasource.network.JsonParser
import net.evvotec.anymeeting.janus.data.datasource.network.socket.SocketConnection
import net.evvotec.anymeeting.janus.data.model.errors.SocketException
import o8.AttendeeEvent

private suspend fun FlowCollector<AttendeeEvent>.listenAttendeeNotifications(
    connection: SocketConnection,
    handler: NodeEventHandler,
) = emitAll(
    connection.listenNodeEvent(
        try {
            JsonParser.json.serializersModule.serializer<AttendeeEvent>()
        } catch (e: Exception) {
            // The serializer is resolved before listening begins, so a failure here ends
            // collection before any event is emitted.
            throw SocketException("serializer not found", e)
        },
        handler
    )
)
